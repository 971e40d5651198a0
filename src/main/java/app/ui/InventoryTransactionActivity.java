/*
 * Form for posting a stock movement against one product, either a purchase or an adjustment.
 * onCreate fills the form from the launching intent and attaches text watchers to the amount, cost
 * and tax inputs and listeners to both spinners. The reason spinner shows or hides the tax and
 * account fields. updateTotals recomputes the displayed totals and projected balance from the
 * inputs. postAdjustment writes the posting as one content-provider batch: a transaction row, a
 * linked tag row, and two or three budget rows whose is_left flags follow the sign of the cost. It
 * then inserts a fixed description at tagMapUri and sends an analytics event.
 */
package app.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class InventoryTransactionActivity extends Activity
    implements android.widget.AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks
{

    /**
     * These defaults last only until onCreate, which replaces productId, initialDesc, cost and
     * balance with intent extras and resets tax to "0".
     */
    public InventoryTransactionActivity()
    {
        title = InventoryTransactionActivity.class.getSimpleName();
        // The index in this array is the reason spinner position, and postAdjustment treats
        // position 0, "Purchase", as the only reason that books tax.
        typeNames = (new String[] {
            "Purchase", "Adjustment"
        });
        // Labels for the account spinner; onItemSelected maps its positions 0, 1 and 2 to
        // transactionType 1, 2 and 13.
        accountNames = (new String[] {
            "cash", "bank/card", "on account"
        });
        selectedAccount = 0;
        selectedReason = 0;
        transactionType = 1;
        initialDesc = "";
        productId = "0";
        amount = "0";
        cost = "0";
        tax = "0";
        reference = "";
        balance = "0";
        restored = false;
    }

    // Reads the inputs and refreshes the total cost, total tax and the resulting balance.
    final void updateTotals()
    {
        InventoryTransactionActivity activity = this;
        activity.amount = activity.amountInput.getText().toString();
        activity.tax = activity.taxInput.getText().toString();
        activity.cost = activity.costInput.getText().toString();
        activity.reference = activity.referenceInput.getText().toString();
        try
        {
            // BigDecimal keeps the input scale, so cost "2.50" times amount "4" shows "10.00". An
            // empty or non-numeric field throws, and the catch leaves the previous total on
            // screen.
            activity.totalCostView.setText((new BigDecimal(activity.cost)).multiply(new BigDecimal(activity.amount)).toString());
        }
        catch(Exception e)
        {
        }
        try
        {
            // Tax is per unit in the same way: "0.25" times amount "4" shows "1.00".
            activity.totalTaxView.setText((new BigDecimal(activity.tax)).multiply(new BigDecimal(activity.amount)).toString());
        }
        catch(Exception e)
        {
        }
        try
        {
            BigDecimal balanceValue = new BigDecimal(activity.balance);
            BigDecimal amountValue = new BigDecimal(activity.amount);
            // compareTo ignores scale, so both "0" and "0.00" show the stored balance text
            // unchanged.
            if(amountValue.compareTo(BigDecimal.ZERO) == 0)
            {
                activity.balanceView.setText(activity.balance);
                return;
            }
            // A positive amount is added and a negative one has its absolute value subtracted:
            // balance "10" with amount "-3" shows "7".
            BigDecimal newBalance = amountValue.compareTo(BigDecimal.ZERO) > 0 ? balanceValue.add(amountValue) : balanceValue.subtract(amountValue.abs());
            activity.balanceView.setText(newBalance.toString());
        }
        catch(Exception e)
        {
            // a number that cannot be parsed leaves the balance as shown
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventorytransaction);
        title = getResources().getString(R.string.InventoryAdjustment);
        Intent i = getIntent();
        // The launcher passes the product id, description, unit cost and current balance as string
        // extras. The balance is the base that updateTotals moves by the amount.
        productId = i.getStringExtra("id");
        initialDesc = i.getStringExtra("desc");
        cost = i.getStringExtra("cost");
        balance = i.getStringExtra("balance");
        // Tax is not read from the intent; it always starts at "0".
        tax = "0";
        descView = (TextView)findViewById(R.id.desc);
        totalTaxTitleView = (TextView)findViewById(R.id.totalTaxTitle);
        totalTaxView = (TextView)findViewById(R.id.totalTax);
        taxTitleView = (TextView)findViewById(R.id.taxTitle);
        accountBlock = findViewById(R.id.accountspinnerblock);
        totalCostView = (TextView)findViewById(R.id.totalCost);
        referenceInput = (EditText)findViewById(R.id.reference);
        taxInput = (EditText)findViewById(R.id.tax);
        amountInput = (EditText)findViewById(R.id.amount);
        costInput = (EditText)findViewById(R.id.cost);
        balanceView = (TextView)findViewById(R.id.balance);
        if(savedInstanceState != null)
            restored = true;
        setTitle(getResources().getString(R.string.inventoryPostingTitle));
        saveButton = (Button)findViewById(R.id.save);
        saveButton.setOnTouchListener(new FocusOnTouchListener(this));
        saveButton.setOnClickListener(new SaveItemClickListener(this));
        Button cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new FinishClickListener(this));
        // The starting texts are set before the text watchers are attached further down, so
        // filling the cost and tax fields here does not reach those watchers.
        descView.setText(initialDesc);
        costInput.setText(cost);
        taxInput.setText(tax);
        reasonSpinner = (Spinner)findViewById(R.id.reasonSpinner);
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, typeNames);
        reasonSpinner.setAdapter(aa);
        // Both spinners report to this activity, so onItemSelected tells them apart by view id.
        reasonSpinner.setOnItemSelectedListener(this);
        accountSpinner = (Spinner)findViewById(R.id.accountSpinner);
        ArrayAdapter accountAA = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountNames);
        accountSpinner.setAdapter(accountAA);
        accountSpinner.setOnItemSelectedListener(this);
        reasonSpinner.setSelection(0);
        accountSpinner.setSelection(0);
        amountInput.addTextChangedListener(new FilterTextWatcher(this));
        costInput.addTextChangedListener(new SearchTextWatcher2(this));
        taxInput.addTextChangedListener(new QueryTextWatcher(this));
        // The balance is shown as received until the amount field changes it.
        balanceView.setText(balance);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart runs after onCreate, so the screen name sent is the localized title and not the
        // class name set in the constructor.
        Tracker t = ((App)getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        t.setScreenName(title);
        t.send((new HitBuilders.AppViewBuilder()).build());
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Returns false only when the batch write throws. An unparsable quantity, cost or tax throws
     * NumberFormatException from the first lines, before anything is written. The transaction row
     * stores the per-unit strings, while the budget rows store computed totals.
     */
    final boolean postAdjustment(int productId, String desc, String quantity, String cost, String tax, 
            int selectedReason, int selectedAccount, String reference)
    {
        // Line totals: quantity 4 at cost 2.50 with tax 0.25 gives transactionCost 10.00 and
        // taxAmount 1.00; a negative quantity makes both negative.
        BigDecimal transactionCost = new BigDecimal(quantity);
        transactionCost = transactionCost.multiply(new BigDecimal(cost));
        BigDecimal taxAmount = new BigDecimal(quantity);
        taxAmount = taxAmount.multiply(new BigDecimal(tax));
        ArrayList operations;
        Calendar activityDate;
        SimpleDateFormat df;
        String currentDate;
        Uri transactionUri;
        operations = new ArrayList();
        activityDate = Calendar.getInstance();
        // The transaction and tag rows share this one GMT timestamp with milliseconds.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        currentDate = df.format(activityDate.getTime());
        // Only its authority is used, as the target of applyBatch, so the report, tag and budget
        // inserts all go through that one provider.
        transactionUri = Uri.parse("" + DataProvider.reportUri);
        ContentValues transactionValues = new ContentValues();
        transactionValues.put("activity_date", currentDate);
        transactionValues.put("type_id", Integer.valueOf(selectedReason));
        transactionValues.put("product_id", Integer.valueOf(productId));
        transactionValues.put("desc", desc);
        transactionValues.put("quantity", quantity);
        transactionValues.put("tax_amount", tax);
        transactionValues.put("cost", cost);
        transactionValues.put("reference", reference);
        // Operation 0 is the transaction row, carrying the quantity with the unit cost and tax as
        // entered.
        operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.reportUri)).withValues(transactionValues).build());
        ContentValues tagValues = new ContentValues();
        tagValues.put("activity_date", currentDate);
        // An adjustment gets type_id 5 and reference "STOCKTAKE"; a purchase gets type_id 4 and
        // "PURCHASE".
        tagValues.put("type_id", Integer.valueOf(selectedReason != 0 ? 5 : 4));
        tagValues.put("reference", selectedReason != 0 ? "STOCKTAKE" : "PURCHASE");
        // Operation 1's reference_id is filled from the id in operation 0's result URI, so the
        // order of these adds must stay as it is.
        operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.tagUri)).withValues(tagValues).withValueBackReference("reference_id", 0).build());
        // A purchase books a third line for the tax part; an adjustment only moves the cost.
        boolean doTaxPostings = false;
        ContentValues budgetValues1 = new ContentValues();
        ContentValues budgetValues2 = new ContentValues();
        ContentValues budgetValues3 = new ContentValues();
        // BigDecimal.compareTo returns only -1, 0 or 1, so these cases cover every cost. The
        // negative and positive cases differ only in their is_left flags.
        switch(transactionCost.compareTo(BigDecimal.ZERO))
        {
        // Negative cost, adjustment: account 8 gets is_left 1 and account 10 gets is_left 0, both
        // for the absolute cost.
        case -1:
            if(selectedReason != 0)
            {
                budgetValues1.put("account_id", Integer.valueOf(8));
                budgetValues1.put("is_left", Integer.valueOf(1));
                budgetValues1.put("amount", transactionCost.abs().toString());
                budgetValues2.put("account_id", Integer.valueOf(0xa));
                budgetValues2.put("is_left", Integer.valueOf(0));
                budgetValues2.put("amount", transactionCost.abs().toString());
            } else
            {
                doTaxPostings = true;
                // Negative purchase, quantity -4 at 2.50 plus 0.25 tax: the selected account gets
                // 11.00 with is_left 1, while account 10 gets 10.00 and account 5 gets 1.00, both
                // with is_left 0.
                budgetValues1.put("account_id", Integer.valueOf(selectedAccount));
                budgetValues1.put("is_left", Integer.valueOf(1));
                budgetValues1.put("amount", transactionCost.add(taxAmount).abs().toString());
                budgetValues2.put("account_id", Integer.valueOf(0xa));
                budgetValues2.put("is_left", Integer.valueOf(0));
                budgetValues2.put("amount", transactionCost.abs().toString());
                budgetValues3.put("account_id", Integer.valueOf(5));
                budgetValues3.put("is_left", Integer.valueOf(0));
                budgetValues3.put("amount", taxAmount.abs().toString());
            }
            break;

        // Positive cost uses the same accounts with is_left swapped. A purchase of 4 at 2.50 plus
        // 0.25 tax puts 11.00 on the selected account with is_left 0, and 10.00 on account 10 and
        // 1.00 on account 5 with is_left 1.
        case 1:
            if(selectedReason != 0)
            {
                budgetValues1.put("account_id", Integer.valueOf(8));
                budgetValues1.put("is_left", Integer.valueOf(0));
                budgetValues1.put("amount", transactionCost.abs().toString());
                budgetValues2.put("account_id", Integer.valueOf(0xa));
                budgetValues2.put("is_left", Integer.valueOf(1));
                budgetValues2.put("amount", transactionCost.abs().toString());
            } else
            {
                doTaxPostings = true;
                budgetValues1.put("account_id", Integer.valueOf(selectedAccount));
                budgetValues1.put("is_left", Integer.valueOf(0));
                budgetValues1.put("amount", transactionCost.add(taxAmount).abs().toString());
                budgetValues2.put("account_id", Integer.valueOf(0xa));
                budgetValues2.put("is_left", Integer.valueOf(1));
                budgetValues2.put("amount", transactionCost.abs().toString());
                budgetValues3.put("account_id", Integer.valueOf(5));
                budgetValues3.put("is_left", Integer.valueOf(1));
                budgetValues3.put("amount", taxAmount.abs().toString());
            }
            break;

        // Zero cost, from a zero quantity or zero unit cost, fills no budget values and leaves
        // doTaxPostings false.
        default:
            break;
        }
        // Budget rows take transaction_id from operation 1's result, the tag row. In the zero-cost
        // case these two inserts still run, carrying only that back-referenced value.
        operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri)).withValues(budgetValues1).withValueBackReference("transaction_id", 1).build());
        operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri)).withValues(budgetValues2).withValueBackReference("transaction_id", 1).build());
        if(doTaxPostings)
            operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri)).withValues(budgetValues3).withValueBackReference("transaction_id", 1).build());
        try
        {
            // Any exception thrown by the batch, such as OperationApplicationException or
            // RemoteException, ends the method with false.
            getContentResolver().applyBatch(transactionUri.getAuthority(), operations);
        }
        catch(Exception e)
        {
            // On failure nothing below runs: there is no tagMapUri insert and no analytics event.
            return false;
        }
        Uri tagUri = Uri.parse("" + DataProvider.tagMapUri);
        ContentValues chargeValues = new ContentValues();
        chargeValues.put("desc", "Inventory adjustment applied");
        try
        {
            // Uses the application-wide resolver from App.instance. A failure here is swallowed
            // and the method still returns true, because the batch has already been applied.
            App.instance.getContentResolver().insert(tagUri, chargeValues);
        }
        catch(Exception e)
        {
        }       
        // The event is sent only after a successful batch, with category, action and label taken
        // from string resources.
        Tracker gaTracker = ((App)getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        gaTracker.send(eventBuilder.setCategory(getResources().getString(R.string.GAV_Inventory)).setAction(getResources().getString(R.string.GAV_Inventory_Adjustment)).setLabel(getResources().getString(R.string.GAV_Inventory_Adjust)).build());
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Any parent that is not the reason spinner is handled as the account spinner below.
        if(parent.getId() == reasonSpinner.getId())
        {
            selectedReason = position;
            // Position 0, Purchase, shows the tax input, the tax totals and the account block, and
            // leaves transactionType unchanged.
            if(position == 0)
            {
                totalTaxTitleView.setVisibility(View.VISIBLE);
                if(totalTaxView != null)
                    totalTaxView.setVisibility(View.VISIBLE);
                if(totalTaxTitleView != null)
                    totalTaxTitleView.setVisibility(View.VISIBLE);
                if(taxInput != null)
                    taxInput.setVisibility(View.VISIBLE);
                if(taxTitleView != null)
                    taxTitleView.setVisibility(View.VISIBLE);
                accountBlock.setVisibility(View.VISIBLE);
                return;
            }
            // Any other reason hides those views and sets transactionType to 8. Both spinners
            // write transactionType, so whichever fires last decides its value.
            totalTaxTitleView.setVisibility(View.GONE);
            if(totalTaxTitleView != null)
                totalTaxTitleView.setVisibility(View.GONE);
            if(totalTaxView != null)
                totalTaxView.setVisibility(View.GONE);
            if(taxTitleView != null)
                taxTitleView.setVisibility(View.GONE);
            if(taxInput != null)
                taxInput.setVisibility(View.GONE);
            accountBlock.setVisibility(View.GONE);
            transactionType = 8;
            return;
        }
        // Account spinner: position 0 gives transactionType 1, 1 gives 2 and 2 gives 13; any other
        // position leaves it unchanged.
        switch(position)
        {
        case 0:
            transactionType = 1;
            return;

        case 1:
            transactionType = 2;
            return;

        case 2:
            transactionType = 13;
            break;

        default:
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterview)
    {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj)
    {
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    private TextView descView;
    private TextView totalTaxTitleView;
    private TextView taxTitleView;
    private Spinner accountSpinner;
    private View accountBlock;
    TextView totalTaxView;
    private Spinner reasonSpinner;
    private Button saveButton;
    EditText referenceInput;
    EditText costInput;
    EditText amountInput;
    TextView totalCostView;
    TextView balanceView;
    private String title;
    private String typeNames[];
    private String accountNames[];
    private int selectedAccount;
    /**
     * Mirrors the reason spinner position; 0 means Purchase.
     */
    int selectedReason;
    int transactionType;
    String initialDesc;
    String productId;
    /**
     * Raw text of the inputs, refreshed by updateTotals before each calculation and parsed with
     * BigDecimal when used.
     */
    String amount;
    String cost;
    String tax;
    String reference;
    /**
     * Balance string from the intent. updateTotals reads it but never writes it, so each
     * recalculation starts from the original balance.
     */
    String balance;
    EditText taxInput;
    private boolean restored;
}
