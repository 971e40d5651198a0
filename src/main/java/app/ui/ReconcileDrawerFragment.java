/*
 * Builds and shows a cash drawer reconciliation and posts the result. refreshDisplay zeroes every
 * figure, then loadBalances finds the latest drawer check tag (type 2), reads the opening balances
 * of accounts 1, 2 and 11, and reads the sales totals for the period after that tag; the views are
 * then filled from the fields. postCashAdjustment reads the same fields and writes, in one batch,
 * a new type 2 tag, a shift summary, two journal entries and the new cash balance. It can then
 * print a report, and it always refreshes. The new tag becomes the latest drawer check, so the
 * next refresh counts sales from it. The views bound in onCreateView must exist before any
 * refresh, and a refresh runs on creation, start, resume and after each post.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;
import au.com.dradetro.android.espresso.ReportActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ReconcileDrawerFragment extends Fragment {
    
	/**
	 * Holds the class name until onAttach replaces it with a string resource, which needs an
	 * attached fragment.
	 */
	private String screenName = ReconcileDrawerFragment.class.getSimpleName();
	
	private CurrencyFormat formatter = CurrencyFormat.reload();
	
	private TextView lastReconciliationView;
	private TextView lastReconciliationAmountView;
    private TextView cashSalesView;
    private TextView cardSalesView;
    private TextView calculatedBalanceView;
    /**
     * Fields without the private modifier can be reached from other classes in app.ui, such as the
     * listeners that are built with this fragment.
     */
    TextView cashAdjustmentView;
    private TextView accountSalesView;
    private TextView accountPaymentsView;
    private TextView totalSalesView;
    /**
     * After loadBalances this is the opening balance plus cash sales, and the shift summary stores
     * it as the end balance.
     */
    BigDecimal calculatedBalance;
    private BigDecimal accountBalance;
    BigDecimal cashAdjustment;
    /**
     * Reset to zero on each refresh; postCashAdjustment writes it as the balance of goal row 1,
     * which the next load reads back as the opening balance.
     */
    BigDecimal newCalculatedBalance;
    private BigDecimal secondCalculatedBalance;
    private Button postAdjustmentButton;
    EditText actualCashInput;
    EditText adjustmentNoteInput;
    CheckBox printReportCheckBox;


	/**
	 * Static, so it is shared by all instances. It is empty when no drawer check exists; otherwise
	 * it holds the local time of the latest one. The printed report's opening line reads it.
	 */
	static String lastReconciliationDate;

    BigDecimal openingBalance;
	private BigDecimal secondBalance;
	private BigDecimal thirdBalance;
	BigDecimal cashSales;
    BigDecimal cardSales;
    BigDecimal accountSales;
    BigDecimal accountPayments;
	BigDecimal totalSales;
	/**
	 * Holds "0" when there is no drawer check; otherwise the highest tag id of type 2, used as the
	 * last path segment of the sales query.
	 */
	private static String lastReconciliationId;
	/**
	 * Set only when a drawer check row is found, and read by refreshDisplay only when the id is
	 * not "0".
	 */
	private static Calendar lastReconciliationCalendar;

    /* Post the cash adjustment as a drawer check transaction, update the cash
     * account balance and optionally print a reconciliation report.
     */
    static void postCashAdjustment(ReconcileDrawerFragment fragment) {
        // Null is treated as zero, so the balance update and the report line still get a value.
        if (fragment.newCalculatedBalance == null) {
            fragment.newCalculatedBalance = new BigDecimal("0");
        }
        fragment.cashAdjustment.compareTo(BigDecimal.ZERO);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Drawer check tag, stored in UTC
        Calendar now = Calendar.getInstance();
        // The tag time is written in UTC, and loadBalances reads it back through SQLite's
        // Datetime(...,'localtime'), so this pairing gives the local time on display.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String activityDate = utcFormat.format(now.getTime());
        ContentValues tagValues = new ContentValues();
        tagValues.put("activity_date", activityDate);
        // Type 2 is the type that loadBalances filters on, so once the batch commits this tag is
        // the latest drawer check.
        tagValues.put("type_id", Integer.valueOf(2));
        tagValues.put("reference", "DRAWER_CHECK");
        operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.tagUri))
                .withValues(tagValues).build());

        // Shift summary, linked to the tag inserted above
        ContentValues shiftValues = new ContentValues();
        // The free-text note from the screen is stored as the shift description.
        shiftValues.put("desc", fragment.adjustmentNoteInput.getText().toString());
        shiftValues.put("shift_open_amount", fragment.openingBalance.toString());
        shiftValues.put("shift_total_sales", fragment.totalSales.toString());
        shiftValues.put("shift_cash_payment", fragment.cashSales.toString());
        shiftValues.put("shift_card_payment", fragment.cardSales.toString());
        shiftValues.put("shift_sales_on_account", fragment.accountSales.toString());
        shiftValues.put("shift_account_payment", fragment.accountPayments.toString());
        shiftValues.put("shift_end_balance", fragment.calculatedBalance.toString());
        shiftValues.put("shift_adjustment_amount", fragment.cashAdjustment.toString());
        // withValueBackReference fills transaction_id from the id returned by operation 0, the tag
        // insert, so the tag has to stay first in the list.
        operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.receiptUri))
                .withValues(shiftValues)
                .withValueBackReference("transaction_id", 0).build());

        // Two balancing journal entries, sides chosen by the sign of the adjustment
        int sign = fragment.cashAdjustment.compareTo(BigDecimal.ZERO);
        ContentValues firstEntry = new ContentValues();
        ContentValues secondEntry = new ContentValues();
        switch (sign) {
            case -1:
                firstEntry.put("account_id", Integer.valueOf(8));
                firstEntry.put("is_left", Integer.valueOf(1));
                secondEntry.put("account_id", Integer.valueOf(1));
                secondEntry.put("is_left", Integer.valueOf(0));
                break;
            case 0:
                firstEntry.put("account_id", Integer.valueOf(6));
                firstEntry.put("is_left", Integer.valueOf(0));
                secondEntry.put("account_id", Integer.valueOf(1));
                secondEntry.put("is_left", Integer.valueOf(1));
                break;
            case 1:
                firstEntry.put("account_id", Integer.valueOf(6));
                firstEntry.put("is_left", Integer.valueOf(0));
                secondEntry.put("account_id", Integer.valueOf(1));
                secondEntry.put("is_left", Integer.valueOf(1));
                break;
            default:
                break;
        }
        // Both entries carry the absolute value, and the sides chosen above carry the sign. For
        // example, -12.50 writes 12.50 on account 8 (left) and 12.50 on account 1 (right). A zero
        // adjustment still writes two entries of "0".
        if (sign != 0) {
            firstEntry.put("amount", fragment.cashAdjustment.abs().toString());
            operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri))
                    .withValues(firstEntry)
                    .withValueBackReference("transaction_id", 0).build());
            secondEntry.put("amount", fragment.cashAdjustment.abs().toString());
            operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri))
                    .withValues(secondEntry)
                    .withValueBackReference("transaction_id", 0).build());
        } else {
            firstEntry.put("amount", "0");
            operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri))
                    .withValues(firstEntry)
                    .withValueBackReference("transaction_id", 0).build());
            secondEntry.put("amount", "0");
            operations.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri))
                    .withValues(secondEntry)
                    .withValueBackReference("transaction_id", 0).build());
        }

        // New balance of the cash account
        ContentValues balanceValues = new ContentValues();
        balanceValues.put("balance", fragment.newCalculatedBalance.toString());
        // Goal row 1 is the row loadBalances reads first as the opening balance. Its balance is
        // replaced with newCalculatedBalance.
        Uri accountUri = Uri.parse(DataProvider.goalUri + "/1");
        operations.add(ContentProviderOperation.newUpdate(accountUri).withValues(balanceValues).build());

        try {
            // All the operations go in one batch to the provider named by this URI's authority,
            // and the back references to operation 0 resolve within that batch.
            fragment.getActivity().getContentResolver().applyBatch(accountUri.getAuthority(), operations);
            Toast toast = Toast.makeText(fragment.getActivity().getBaseContext(),
                    fragment.getResources().getString(R.string.reconcile_applied), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } catch (Exception e) {
            // On failure the exception text is shown and the method returns, so there is no
            // analytics event, no printout and no refresh.
            Toast.makeText(fragment.getActivity().getBaseContext(),
                    new StringBuilder("Transaction on reconciliation error ").append(e), Toast.LENGTH_LONG).show();
            return;
        }

        ((App) fragment.getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER)
                .send(new HitBuilders.EventBuilder()
                        .setCategory(fragment.getResources().getString(R.string.GAV_Closeout))
                        .setAction(fragment.getResources().getString(R.string.GAV_Closeout_Adjustment))
                        .setLabel(fragment.getResources().getString(R.string.GAV_Closeout_Adjust))
                        .build());

        if (fragment.printReportCheckBox.isChecked()) {
            CurrencyFormat.reload();

            // Line width in characters, depending on the printer
            int lineWidth = 50;
            if (ReportActivity.paperWidthSetting.equals("1")) {
                lineWidth = 70;
            } else if (!ReportActivity.paperWidthSetting.equals("1") || RegisterActivity.useDefaultWidth) {
                lineWidth = 50;
            }
            if (PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                    .getString("printerRollType", "2").equals("1")) {
                lineWidth = 40;
            }
            int reservedWidth;
            // Reserved widths grow by 5 for every 10 characters of line width. For a 50-character
            // line, labelWidth is 50 - 29 + 12 = 33. Labels then pad to 29 and amounts to 6 + 4 =
            // 10, making 39 characters. For a 70-character line, labelWidth is 43, labels get 39
            // and amounts 13.
            switch (lineWidth) {
                case 30:
                    reservedWidth = 19;
                    break;
                case 40:
                    reservedWidth = 24;
                    break;
                case 50:
                    reservedWidth = 29;
                    break;
                case 60:
                    reservedWidth = 34;
                    break;
                case 70:
                    reservedWidth = 39;
                    break;
                default:
                    reservedWidth = 34;
                    break;
            }
            int amountWidth = 9;
            int labelWidth = lineWidth - reservedWidth + 12;
            // Amounts get 6 characters, plus the 4 added at each line, unless the paper width
            // setting is "1".
            if (!ReportActivity.paperWidthSetting.equals("1")) {
                amountWidth = 6;
            }

            String[] title = new String[1];
            String[] headings = new String[0];
            String[] rows = new String[0];
            String[] lines = new String[11];
            title[0] = "Drawer Reconciliation ";
            // Each line joins a label, cut or padded on the right to labelWidth - 4, with an
            // amount cut or padded on the left to amountWidth + 4.
            lines[0] = padRight("Opening " + lastReconciliationDate, labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.openingBalance.doubleValue(), true), amountWidth + 4);
            lines[1] = padRight("Cash sales", labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.cashSales.doubleValue(), true), amountWidth + 4);
            lines[2] = padRight("Card sales", labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.cardSales.doubleValue(), true), amountWidth + 4);
            lines[3] = padRight("Account sales", labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.accountSales.doubleValue(), true), amountWidth + 4);
            lines[4] = padRight("Account payments", labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.accountPayments.doubleValue(), true), amountWidth + 4);
            lines[5] = padRight("Total sales", labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.totalSales.doubleValue(), true), amountWidth + 4);
            lines[6] = padRight("Calculated Balance", labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.calculatedBalance.doubleValue(), true), amountWidth + 4);
            lines[7] = padRight("Cash adjustment", labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.cashAdjustment.doubleValue(), true), amountWidth + 4);
            // The note is appended as typed, with no padding or cutting, so a long note can run
            // past the line width.
            lines[8] = padRight("Adjustment note ", labelWidth - 4) + fragment.adjustmentNoteInput.getText();
            lines[9] = padRight("New calculated Balance", labelWidth - 4)
                    + padLeft(CurrencyFormat.formatCurrencyEnglish(fragment.newCalculatedBalance.doubleValue(), true), amountWidth + 4);
            // The report has a title and free lines but no headings or rows, and it prints without
            // blocking this thread.
            ReportActivity.printReceiptAsync(title, headings, rows, lines);
        }
        // The refresh re-reads the totals from the tag just inserted, and it clears the note and
        // actual cash fields for the next reconciliation.
        fragment.refreshDisplay();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false lets the framework attach the view to the container itself.
		View rootView = inflater.inflate(R.layout.reconciledrawerfragment,
				container, false);

		lastReconciliationView = (TextView) rootView
				.findViewById(R.id.lastReconciliation);
		lastReconciliationAmountView = (TextView) rootView
				.findViewById(R.id.lastReconciliationAmount);
		
		cashSalesView = (TextView) rootView
				.findViewById(R.id.cashSales);
		cardSalesView = (TextView) rootView
				.findViewById(R.id.cardSales);
        accountSalesView = (TextView) rootView
                .findViewById(R.id.accountSales);
        accountPaymentsView = (TextView) rootView
                .findViewById(R.id.accountPayments);
        // The label is built from two string resources joined by a line break, so it shows on two
        // lines.
        String account_payments_label = getResources().getString(R.string.accountpayments_line1)
                +"\n"+
                getResources().getString(R.string.accountpayments_line2);
        TextView accountPaymentsLabel = (TextView) rootView.findViewById(R.id.accountPaymentsLabel);
        accountPaymentsLabel.setText(account_payments_label);
		totalSalesView = (TextView) rootView
				.findViewById(R.id.totalSales);
		calculatedBalanceView = (TextView) rootView
				.findViewById(R.id.calculatedBalance);
        cashAdjustmentView = (TextView) rootView
                .findViewById(R.id.cashAdjustment);
        actualCashInput = (EditText) rootView
                .findViewById(R.id.actualCash);
        adjustmentNoteInput = (EditText) rootView
                .findViewById(R.id.adjustmentNote);
        printReportCheckBox = (CheckBox) rootView
                .findViewById(R.id.printAdjustmentReport);

        postAdjustmentButton = (Button) rootView
                .findViewById(R.id.btnPostCashAdjustment);
        // The listener gets the fragment itself so it can reach the package-visible fields and
        // inputs.
        postAdjustmentButton.setOnClickListener(new ReconcileClickListener(this));


        // Every text change in the actual cash field goes to this watcher, including the "0" that
        // refreshDisplay writes.
        AmountTextWatcher2 aTW = new AmountTextWatcher2(this);
        actualCashInput.addTextChangedListener(aTW);

        // The print option is hidden only when there is no built-in printer and the default
        // printer preference is off.
        boolean prnEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("default_printer_onoff", false);

        if(!App.builtInPrinter && !prnEnabled) {
            printReportCheckBox.setVisibility(View.GONE);
        }else{
            printReportCheckBox.setVisibility(View.VISIBLE);
        }

		// This refresh must come after the view lookups above, because it writes to those views.
		refreshDisplay();
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		screenName = getString(R.string.ReconcileDrawer); // Set screen name once fragment holding activity
	}

	@Override
	public void onStart() {
		super.onStart();
        // Refreshing on start reloads the figures each time the fragment becomes visible, then the
        // screen view is sent to Google Analytics.
        refreshDisplay();
		// Send screen label to Google Analytics via Tracker
		Tracker t = ((App) getActivity().getApplication()).getTracker(
				App.TrackerId.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

    @Override
    public void onResume(){
        super.onResume();

        // Checked again on resume, so a printer setting changed elsewhere applies when the user
        // returns.
        boolean prnEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("default_printer_onoff", false);

        if(!App.builtInPrinter && !prnEnabled) {
            printReportCheckBox.setVisibility(View.GONE);
        }else{
            printReportCheckBox.setVisibility(View.VISIBLE);
        }
        refreshDisplay();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

	/**
	 * Every figure is reset to zero before loadBalances runs, so an account with no sales row
	 * shows zero instead of a value from an earlier load.
	 */
	final void refreshDisplay() {

		openingBalance = new BigDecimal("0");
		secondBalance = new BigDecimal("0");
		thirdBalance = new BigDecimal("0");
		cashSales = new BigDecimal("0");
        cardSales = new BigDecimal("0");
        accountSales = new BigDecimal("0");
        accountPayments = new BigDecimal("0");
		totalSales = new BigDecimal("0");
		lastReconciliationDate = "";
		calculatedBalance = new BigDecimal("0");
		secondCalculatedBalance = new BigDecimal("0");
		accountBalance = new BigDecimal("0");
        cashAdjustment = new BigDecimal("0");

		loadBalances();

		// The total adds the account 11 balance (opening + in - out) to cash and card sales. For
		// example, cash 100, card 50 and an account balance of 30 give 180.
		totalSales = cashSales.add(cardSales).add(accountBalance);

        // Format the last reconciliation time for display
        if (!lastReconciliationId.contentEquals("0")) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.getDefault());
            lastReconciliationDate = inputFormat.format(lastReconciliationCalendar.getTime());
        }

        lastReconciliationAmountView.setText(CurrencyFormat.formatCurrency(openingBalance.doubleValue(), true));
		lastReconciliationView.setText(lastReconciliationDate);
		
		cashSalesView.setText(CurrencyFormat.formatCurrency(cashSales.doubleValue(), true));
		cardSalesView.setText(CurrencyFormat.formatCurrency(cardSales.doubleValue(), true));
        accountSalesView.setText(CurrencyFormat.formatCurrency(accountSales.doubleValue(), true));
        accountPaymentsView.setText(CurrencyFormat.formatCurrency(accountPayments.doubleValue(),true));
		totalSalesView.setText(CurrencyFormat.formatCurrency(totalSales.doubleValue(), true));
		calculatedBalanceView.setText(CurrencyFormat.formatCurrency(calculatedBalance.doubleValue(), true));
		// The adjustment shows as the plain BigDecimal text, "0" after the reset, without currency
		// formatting.
		cashAdjustmentView.setText(cashAdjustment.toString());

        // The note and actual cash inputs are cleared on every refresh. Setting the cash text to
        // "0" notifies the watcher added in onCreateView.
        adjustmentNoteInput.setText("");
        newCalculatedBalance = BigDecimal.ZERO;
        actualCashInput.setText(newCalculatedBalance.toString());
	}
	
	
	/* Load balances since the last reconciliation
	 * 
	 */
	private void loadBalances() {
		String whereClause;
		String[] args;
		String[] columns;
		Uri tagsTableUri;
		Uri goalsUri;
		Uri reportUri;
		
		/* Find time of last reconciliation
		 * 
		 */
		columns = new String[] {"MAX(_id) AS ID", "Datetime(activity_date,'localtime') as lasttime" };
		// The query asks for the highest id of the type 2 tags and its activity date in local
		// time. A null first column means no drawer check was found, and the id stays "0".
		tagsTableUri = Uri.parse("" + DataProvider.tagUri);
		whereClause = "type_id=?";
		args = new String[]{"2"}; // Drawer check type id
		Cursor tagMasterData = getActivity()
				.getContentResolver()
				.query(tagsTableUri, columns, whereClause, args, null);
		// The id defaults to "0" before the branches, so every path that finds no drawer check
		// leaves it there.
		lastReconciliationId = "0";
		
		if (tagMasterData == null) {
			lastReconciliationId = "0";
		} else if (tagMasterData.getCount() <= 0) {
			lastReconciliationId = "0";
		} else if (tagMasterData.moveToFirst() && tagMasterData.getCount() > 0
				&& !tagMasterData.isNull(0)) {
			SimpleDateFormat inputFormat = null;

			// Get the last reconciliation date from the database.
			try {
				lastReconciliationId = tagMasterData.getString(0);
				// The local-time string in column 1 is parsed with the same pattern that
				// Datetime() produces. Parsing sets the format's own calendar to that time.
				inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				inputFormat.parse(tagMasterData.getString(1));
			} catch (ParseException eParse) {
				eParse.printStackTrace();
			}
            // getCalendar hands out the format's calendar, which now holds the parsed time, for
            // refreshDisplay to format for display.
            lastReconciliationCalendar = inputFormat.getCalendar();
		}
		if (tagMasterData != null) {
			tagMasterData.close();
		}

		/* Opening cash amount
		 * 
		 */
		goalsUri = Uri.parse("" + DataProvider.goalUri);
        // Sorted by _id, the rows come back in the order 1, 2, 11 and are read by position. At
        // least two rows must exist before any balance is taken.
        whereClause = "_id=? OR _id=? OR _id=?";
        args = new String[]{"1", "2", "11"};

		Cursor floatData = getActivity()
				.getContentResolver()
				.query(goalsUri, null, whereClause, args, "_id");

		// With no rows, all three opening balances are zero.
		if (floatData.moveToFirst()) {
			if (floatData != null && floatData.getCount() >= 2) {
				openingBalance = new BigDecimal(
						floatData.getString(floatData.getColumnIndex("balance")));
                if (floatData.moveToNext()) {
                    secondBalance = new BigDecimal(
                            floatData.getString(floatData.getColumnIndex("balance")));
                    if (floatData.moveToNext()) {
                        thirdBalance = new BigDecimal(
                                floatData.getString(floatData.getColumnIndex("balance")));
                    }
                }
			}
		} else {
			openingBalance = BigDecimal.ZERO;
			secondBalance = BigDecimal.ZERO;
            thirdBalance = BigDecimal.ZERO;
		}

		floatData.close();
		
		/* Transactions since the last reconciliation aggregated
		 * 
		 */
		columns = new String[]{"type", "account", "opening", "amountin as totalin", "amountout as totalout", "opening+amountin-amountout as balance"};
		// The last reconciliation id, or "0" when there is none, is the last path segment of the
		// report URI.
		reportUri = Uri.parse(DataProvider.reminderUri + "/" + lastReconciliationId);

		// Sales only reconciliation/aggregation:
        String[] columnsFloat = new String[]{"1", "2", "11", "1"};
        Cursor c = getActivity()
                .getContentResolver()
                .query(reportUri,
                        columns,
                        " (account=? OR account=? OR account=?) AND type=? ", columnsFloat,
                        "type, account");

        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    // The column positions follow the projection: 0 type, 1 account, 2 opening, 3
                    // totalin, 4 totalout, 5 balance.
                    switch (c.getInt(0)) {
                        // Sales
                        case 1:
                            switch (c.getInt(1)) {
                                case 1: // Cash
                                    // A cash sales row replaces the opening balance read from goal
                                    // row 1 with the row's own opening value.
                                    openingBalance = new BigDecimal(c.getString(2));
                                    cashSales = new BigDecimal(c.getString(3));
                                    calculatedBalance = new BigDecimal(c.getString(5));
                                    break;
                                case 2: // Card
                                    secondBalance = new BigDecimal(c.getString(2));
                                    cardSales = new BigDecimal(c.getString(3));
                                    secondCalculatedBalance = new BigDecimal(c.getString(5));
                                    break;
                                case 11: // Account sales (debtors)
                                    thirdBalance = new BigDecimal(c.getString(2));
                                    accountSales = new BigDecimal(c.getString(3));
                                    accountPayments = new BigDecimal(c.getString(4));
                                    // The account 11 balance is opening + in - out; for example,
                                    // 20 + 30 - 10 = 40.
                                    accountBalance = new BigDecimal(c.getString(5));
                                    break;
                            }
                            break;
                    }
                } while (c.moveToNext());
            }
        }
        if (c != null) {
            c.close();
        }

        // The calculated balance is recomputed as opening plus cash sales, replacing any column 5
        // value. For example, 200 + 150 = 350.
        calculatedBalance = openingBalance.add(cashSales);
	}

    /**
     * Cuts s to n characters, then pads it with spaces on the right to n. For example, ("Cash
     * sales", 6) gives "Cash s" and ("ab", 5) gives "ab   ". With n of 0, a non-empty s comes back
     * empty.
     */
    static String padRight(String s, int n) {
        String q;
        if (s.length() > n) {
            q = s.substring(0, n);
        } else {
            q = s;
        }

        if (n > 0) {
            return String.format("%1$-" + n + "s", q);
        } else {
            return q;
        }
    }

    /**
     * Cuts s to its first n characters, then pads it with spaces on the left to n. For example,
     * ("$5.00", 8) gives "   $5.00". A 12-character amount with n of 10 loses its last two
     * characters.
     */
    static String padLeft(String s, int n) {
        String q;
        if (s.length() > n) {
            q = s.substring(0, n);
        } else {
            q = s;
        }
        if (n > 0) {
            return String.format("%1$" + n + "s", q);
        } else {
            return q;
        }
    }
}
