package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.Customer;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The checkout dialog (tag "Checkout"): a number pad for the amount tendered against the total,
 * the change, and the payment buttons. Cash, card and on-account payments of an order are posted
 * and the order closed through the order panel, which then gives the chosen receipt. Opened from
 * a customer's form ("customerPayment"), it takes a payment off the customer's account balance.
 * With split payment on, a part of the total can be paid and the rest taken by the next payment.
 */
public class CheckoutDialogFragment extends DialogFragment implements View.OnClickListener {

    // The payment types postPaymentEntries posts to: card, cash and the customer's account
    static final int PAYMENT_CARD = 0;
    static final int PAYMENT_CASH = 1;
    static final int PAYMENT_ACCOUNT = 2;

    // The return schemes the card payment app replies under, for the register and the customer form
    static final String REGISTER_RETURN_SCHEME = "SuperFastPoSGeldIntegrator";
    static final String CUSTOMER_RETURN_SCHEME = "SuperFastPoSGeldCustIntegrator";

    /**
     * Set while a payment waits on the change confirmation or on the card payment app; no other
     * payment is taken meanwhile.
     */
    static boolean busy = false;

    Activity activity;
    CurrencyFormat currencyFormatter;
    /** What is left to pay. */
    BigDecimal totalAmount = BigDecimal.ZERO;
    /** The amount entered, capped at the total once it covers it. */
    BigDecimal amountTendered = BigDecimal.ZERO;
    /** The amount entered minus the total: the change. */
    BigDecimal pendingFee = BigDecimal.ZERO;
    boolean customerPayment = false;
    TextView tenderedText;
    TextView changeText;
    /** 0 to 9, point, clear, exact, on account, cash, card. */
    Button[] numPadButtons;
    CompoundButton splitModeToggle;
    /** The amount of the payment sent to the card payment app. */
    public String lastAmountText = "";

    private TextView totalText;
    private RadioGroup receiptChoice;
    private String orderId;
    private String totalTotal;
    private String totalCost;
    private String totalTax;
    private String totalDiscount;
    private String totalSurcharge;
    private String totalPoints;
    private long customerId;
    private BigDecimal availableCredit = BigDecimal.ZERO;
    private BigDecimal tenderedSoFar = BigDecimal.ZERO;
    private BigDecimal cardAmount = BigDecimal.ZERO;
    private boolean completed = false;
    private boolean refused = false;

    public static CheckoutDialogFragment newInstance() {
        return new CheckoutDialogFragment();
    }

    public CheckoutDialogFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.checkoutdialog, container, false);
        Bundle arguments = getArguments();
        busy = false;
        currencyFormatter = CurrencyFormat.reload();
        customerPayment = arguments.getBoolean("customerPayment", false);
        orderId = arguments.getString("orderId", "0");
        totalTotal = arguments.getString("totalTotal", "0");
        totalCost = arguments.getString("totalCost", "0");
        totalTax = arguments.getString("totalTax", "0");
        totalDiscount = arguments.getString("totalDiscount", "0");
        totalSurcharge = arguments.getString("totalSurcharge", "0");
        totalPoints = arguments.getString("totalPoints", "0");
        totalAmount = new BigDecimal(totalTotal);
        if (customerPayment) {
            customerId = Long.parseLong(arguments.getString("customerId", "0"));
        } else {
            customerId = ListDialogFragment.customerId;
            try {
                availableCredit = new BigDecimal(arguments.getString("customerAvailableCredit", "0"));
            } catch (Exception e) {
                availableCredit = BigDecimal.ZERO;
            }
        }

        TextView titleText = (TextView) v.findViewById(R.id.checkoutTitle);
        String customerName = arguments.getString("customerName", "");
        titleText.setText(customerPayment ? getString(R.string.checkout_account_payment_title, customerName)
                : getString(R.string.checkout_order_title, orderId));
        totalText = (TextView) v.findViewById(R.id.checkoutTotal);
        tenderedText = (TextView) v.findViewById(R.id.checkoutTendered);
        changeText = (TextView) v.findViewById(R.id.checkoutChange);
        splitModeToggle = (CompoundButton) v.findViewById(R.id.checkoutSplit);
        receiptChoice = (RadioGroup) v.findViewById(R.id.checkoutReceipt);

        int[] ids = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven,
                R.id.eight, R.id.nine, R.id.decimalpoint, R.id.clear, R.id.checkoutExact, R.id.checkoutAccount,
                R.id.checkoutCash, R.id.checkoutCard};
        numPadButtons = new Button[ids.length];
        for (int i = 0; i < ids.length; i++) {
            numPadButtons[i] = (Button) v.findViewById(ids[i]);
            numPadButtons[i].setOnClickListener(this);
        }

        // An account payment cannot go onto the account, and only an order has a receipt
        if (customerPayment || customerId <= 0) {
            numPadButtons[13].setVisibility(View.GONE);
        }
        if (customerPayment) {
            splitModeToggle.setVisibility(View.GONE);
            receiptChoice.setVisibility(View.GONE);
        } else {
            boolean hasPrinter = arguments.getBoolean("hasPrinter", false);
            v.findViewById(R.id.checkoutReceiptPrint).setVisibility(hasPrinter ? View.VISIBLE : View.GONE);
            if (hasPrinter) {
                receiptChoice.check(R.id.checkoutReceiptPrint);
            } else if (arguments.getBoolean("hasEmail", false)) {
                receiptChoice.check(R.id.checkoutReceiptEmail);
            } else {
                receiptChoice.check(R.id.checkoutReceiptNone);
            }
        }

        tenderedText.addTextChangedListener(new AmountTextWatcher(this));
        splitModeToggle.setOnCheckedChangeListener(new CheckboxChangeListener(this));
        showTotal();
        resetEntry();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        tracker.setScreenName(getResources().getString(R.string.GAV_Checkout));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (busy) {
            return;
        }
        String entry = tenderedText.getText().toString();
        if (id == R.id.clear) {
            resetEntry();
        } else if (id == R.id.decimalpoint) {
            if (!entry.contains(".")) {
                tenderedText.setText(entry + ".");
            }
        } else if (id == R.id.checkoutExact) {
            tenderedText.setText(totalAmount.toPlainString());
        } else if (id == R.id.checkoutCash) {
            if (!checkEntry(PAYMENT_CASH)) {
                return;
            }
            if (pendingFee.compareTo(BigDecimal.ZERO) > 0 && !customerPayment) {
                // The change is confirmed before the order is closed
                busy = true;
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.checkout_change_title)
                        .setMessage(getString(R.string.checkout_change_message,
                                currencyFormatter.formatCurrency(pendingFee.doubleValue(), true)))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new ConfirmDialogClickListener(this))
                        .setNegativeButton(android.R.string.cancel, new DialogClickListener(this))
                        .show();
            } else {
                submitOrder(PAYMENT_CASH);
                finishCheckout();
            }
        } else if (id == R.id.checkoutCard) {
            if ("1".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("cardProcessor", "0"))) {
                if (checkEntry(PAYMENT_CARD)) {
                    startCardPayment();
                }
            } else {
                // The card is taken on a separate terminal
                submitOrder(PAYMENT_CARD);
                finishCheckout();
            }
        } else if (id == R.id.checkoutAccount) {
            submitOrder(PAYMENT_ACCOUNT);
            finishCheckout();
        } else {
            tenderedText.setText(entry + ((Button) v).getText());
        }
    }

    /**
     * Clears the amount entered: nothing tendered, no change, and the payment buttons usable.
     */
    public void resetEntry() {
        busy = false;
        amountTendered = BigDecimal.ZERO;
        pendingFee = BigDecimal.ZERO.subtract(totalAmount);
        tenderedText.setText("");
        tenderedText.setTextColor(getResources().getColor(R.color.white));
        tenderedText.setPaintFlags(tenderedText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        changeText.setText(currencyFormatter.formatCurrency(0, true));
        numPadButtons[14].setEnabled(true);
        numPadButtons[15].setEnabled(true);
        numPadButtons[14].setTextColor(getResources().getColor(R.color.black));
        numPadButtons[15].setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Takes a payment of the amount entered, or of the whole total when nothing was entered. For
     * an order, a payment covering the total posts its ledger rows with the order's tax and cost
     * and closes the order; a smaller one (split payment) posts its part and lowers the total.
     * A cash payment of an order opens the cash drawer. A customer's payment comes off the account
     * balance.
     */
    public void submitOrder(int paymentType) {
        if (busy || !checkEntry(paymentType)) {
            return;
        }
        BigDecimal paid = amountTendered.signum() > 0 ? amountTendered : totalAmount;
        if (customerPayment) {
            completed = postAccountPayment(paymentType, paid);
            if (completed && activity instanceof Customer) {
                // The customer's form shows the balance the payment lowered
                ((Customer) activity).loadCustomer();
            }
            return;
        }
        ListDialogFragment order = (ListDialogFragment) getFragmentManager().findFragmentById(R.id.fragorderitems);
        if (paid.compareTo(totalAmount) < 0) {
            order.postPaymentEntries(orderId, paymentType, paid.toPlainString(), "0", "0");
            tenderedSoFar = tenderedSoFar.add(paid);
            totalAmount = totalAmount.subtract(paid);
            if (paymentType == PAYMENT_CASH) {
                ReceiptPrintTask.openDrawer();
            }
            return;
        }
        // The earlier parts carried no tax or cost, so the last one carries all of it
        order.postPaymentEntries(orderId, paymentType, totalAmount.toPlainString(), totalTax, totalCost);
        tenderedSoFar = tenderedSoFar.add(totalAmount);
        // Only cash gives change
        if (paymentType != PAYMENT_CASH) {
            pendingFee = BigDecimal.ZERO;
        } else if (pendingFee.signum() > 0) {
            tenderedSoFar = tenderedSoFar.add(pendingFee);
        }
        int receipt = receiptChoice.getCheckedRadioButtonId();
        order.closeOrder(orderId, totalTotal, tenderedSoFar.toPlainString(), totalTax, totalCost,
                receipt != R.id.checkoutReceiptNone, totalDiscount, totalSurcharge,
                receipt == R.id.checkoutReceiptEmail, totalPoints);
        completed = true;
        // The cash drawer opens after the receipt is queued
        if (paymentType == PAYMENT_CASH) {
            ReceiptPrintTask.openDrawer();
        }
    }

    /**
     * After a payment: a completed checkout shows the change and closes the dialog; after a part
     * of a split payment, the rest of the total is shown for the next payment.
     */
    void finishCheckout() {
        if (completed) {
            if (!customerPayment && pendingFee.signum() > 0) {
                Toast toast = Toast.makeText(activity, getString(R.string.checkout_change_message,
                        currencyFormatter.formatCurrency(pendingFee.doubleValue(), true)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
            dismissAllowingStateLoss();
        } else if (!refused) {
            // A part has been paid: the split stays on until the total is paid
            splitModeToggle.setEnabled(false);
            showTotal();
            resetEntry();
        }
    }

    /** The card payment app approved the payment sent to it. */
    public void onPaymentResult(String amount, String result, String internalRef, String transactionRef,
                                String authCode, String timestamp) {
        cardApproved(amount, result);
    }

    /** The card payment app declined or aborted the payment sent to it. */
    public void onPaymentDeclined(String amount, String result, String internalRef, String transactionRef,
                                  String authCode, String timestamp) {
        cardDeclined(result);
    }

    /** A payment app that replies by link approved the payment. */
    public void onPaymentReturned(String amount, String result, String authCode, String internalRef,
                                  String authCodeOrEmpty, String transactionResult) {
        // amount is lastAmountText, the amount sent, in dollars: the link reply has no authorised amount
        cardApproved(null, result);
    }

    /** A payment app that replies by link cancelled or failed the payment. */
    public void onPaymentError(String amount, String result, String authCode, String internalRef,
                               String authCodeOrEmpty, String transactionResult) {
        cardDeclined(result);
    }

    /**
     * Hands the card payment app's reply, which reaches the register under request code 0, to the
     * open checkout dialog: approved when it was not aborted and its status is "APPROVED".
     */
    public static void onCardPaymentReply(Activity activity, int resultCode, Intent reply) {
        CheckoutDialogFragment dialog = (CheckoutDialogFragment) activity.getFragmentManager().findFragmentByTag("Checkout");
        if (dialog == null) {
            return;
        }
        Uri uri = reply == null ? null : reply.getData();
        if (resultCode == Activity.RESULT_CANCELED || uri == null || !REGISTER_RETURN_SCHEME.equals(uri.getScheme())) {
            dialog.onPaymentDeclined(null, null, null, null, null, null);
            return;
        }
        PaymentResult result = PaymentLauncher.parseResult(uri);
        if (!result.aborted && result.status != null && result.status.trim().equalsIgnoreCase("APPROVED")) {
            dialog.onPaymentResult(result.amountAuthorised, result.status, result.transactionRequestId,
                    result.transactionRequestId, result.externalReference, result.errorMessage);
        } else {
            dialog.onPaymentDeclined(result.amountAuthorised, result.status, result.transactionRequestId,
                    result.transactionRequestId, result.externalReference, result.errorMessage);
        }
    }

    private void cardApproved(String authorised, String result) {
        busy = false;
        // The authorised amount comes back in cents, as it was sent
        BigDecimal approved = cardAmount;
        if (authorised != null && authorised.trim().length() > 0) {
            try {
                approved = new BigDecimal(authorised.trim()).movePointLeft(2);
            } catch (NumberFormatException e) {
                // An unreadable amount keeps the amount sent
            }
        }
        // The whole amount sent, rounded to cents, was authorised: the whole card amount is paid
        if (approved.compareTo(cardAmount.setScale(2, BigDecimal.ROUND_HALF_UP)) >= 0) {
            approved = cardAmount;
        }
        if (approved.signum() <= 0) {
            cardDeclined(result);
            return;
        }
        if (approved.compareTo(cardAmount) < 0 && !customerPayment) {
            // Only a part was authorised: the rest is left for the next payment
            splitModeToggle.setChecked(true);
        }
        amountTendered = approved;
        pendingFee = BigDecimal.ZERO;
        submitOrder(PAYMENT_CARD);
        finishCheckout();
    }

    private void cardDeclined(String result) {
        busy = false;
        refuse(getString(R.string.checkout_card_declined, result == null ? "" : result));
    }

    /**
     * Sends the amount to the card payment app, in cents. No API key or signing secret is issued
     * to this app, so the request goes unsigned and the reply decides.
     */
    private void startCardPayment() {
        cardAmount = amountTendered.signum() > 0 ? amountTendered : totalAmount;
        lastAmountText = cardAmount.toPlainString();
        PaymentLauncher.configure("", "", customerPayment ? CUSTOMER_RETURN_SCHEME : REGISTER_RETURN_SCHEME);
        PaymentRequest request = new PaymentRequest();
        request.reference = customerPayment ? Long.toString(customerId) : orderId;
        request.amount = cardAmount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
        busy = true;
        try {
            PaymentLauncher.startPayment(request, activity);
        } catch (Exception e) {
            busy = false;
            refuse(getString(R.string.checkout_card_failed, e.getMessage()));
        }
    }

    /**
     * Whether the amount entered can be taken by this payment type; if not, says why in a dialog
     * whose button clears the entry. Nothing entered means the exact total.
     */
    private boolean checkEntry(int paymentType) {
        refused = false;
        BigDecimal paid = amountTendered.signum() > 0 ? amountTendered : totalAmount;
        if (paid.signum() <= 0 && (customerPayment || totalAmount.signum() > 0)) {
            refuse(getString(R.string.checkout_nothing_to_pay));
        } else if (!customerPayment && !splitModeToggle.isChecked() && paid.compareTo(totalAmount) < 0) {
            refuse(getString(R.string.checkout_amount_short,
                    currencyFormatter.formatCurrency(totalAmount.doubleValue(), true)));
        } else if (customerPayment && paid.compareTo(totalAmount) > 0) {
            refuse(getString(R.string.checkout_more_than_balance));
        } else if (paymentType == PAYMENT_ACCOUNT && !customerPayment && paid.compareTo(availableCredit) > 0) {
            refuse(getString(R.string.checkout_credit_exceeded,
                    currencyFormatter.formatCurrency(availableCredit.doubleValue(), true)));
        }
        return !refused;
    }

    private void refuse(String message) {
        refused = true;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                .show();
    }

    private void showTotal() {
        totalText.setText(currencyFormatter.formatCurrency(totalAmount.doubleValue(), true));
    }

    /**
     * A customer's payment on account: a sale-type transaction referring to the customer, cash or
     * card in and the customer accounts out by the amount, and the customer's balance lowered by
     * it, in one batch.
     */
    private boolean postAccountPayment(int paymentType, BigDecimal paid) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        values.put("activity_date", format.format(Calendar.getInstance().getTime()));
        values.put("type_id", 1);
        values.put("reference_id", customerId);
        values.put("reference", "PAYMENT");
        ops.add(ContentProviderOperation.newInsert(DataProvider.tagUri).withValues(values).build());
        values = new ContentValues();
        values.put("account_id", paymentType == PAYMENT_CASH ? 1 : 2);
        values.put("is_left", 1);
        values.put("amount", paid.toPlainString());
        ops.add(ContentProviderOperation.newInsert(DataProvider.budgetUri).withValues(values)
                .withValueBackReference("transaction_id", 0).build());
        values = new ContentValues();
        values.put("account_id", 11);
        values.put("is_left", 0);
        values.put("amount", paid.toPlainString());
        ops.add(ContentProviderOperation.newInsert(DataProvider.budgetUri).withValues(values)
                .withValueBackReference("transaction_id", 0).build());
        Uri customerUri = Uri.parse(DataProvider.photoUri + "/" + customerId);
        BigDecimal balance = BigDecimal.ZERO;
        Cursor cursor = activity.getContentResolver().query(customerUri, new String[]{"balance"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                balance = new BigDecimal(cursor.getString(0));
            }
            cursor.close();
        }
        values = new ContentValues();
        values.put("balance", balance.subtract(paid).toPlainString());
        ops.add(ContentProviderOperation.newUpdate(customerUri).withValues(values).build());
        try {
            activity.getContentResolver().applyBatch(customerUri.getAuthority(), ops);
            return true;
        } catch (Exception e) {
            refuse(getString(R.string.checkout_payment_failed));
            return false;
        }
    }
}
