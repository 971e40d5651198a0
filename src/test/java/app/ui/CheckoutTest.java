package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Checking out the register's order: cash, card and account payments, the receipt PDF and kitchen ticket. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private RegisterActivity register;
    private String orderId;

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static long insert(Uri uri, ContentValues values) {
        return Long.parseLong(resolver().insert(uri, values).getLastPathSegment());
    }

    /**
     * A new database (the helper is a process-wide singleton) holding an open order of a coffee
     * at 4.00 and a cake at 6.00 with 10% tax on top: 11.00. The register starts on it.
     */
    @Before
    public void orderOfTwo() throws Exception {
        Field helper = DatabaseBackupHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        ContentProviderClient client = resolver().acquireContentProviderClient(DataProvider.detailUri);
        client.getLocalContentProvider().onCreate();
        client.release();
        orderId = Long.toString(addOrder("Coffee", "4.00", "Cake", "6.00"));
        RegisterActivity.dirty = false;
        register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        waitFor(() -> text(R.id.totalTotal).equals("$11.00"));
    }

    /** An open order of the given items (description, price), one of each, taxed at 10%. */
    private static long addOrder(String... items) {
        ContentValues order = new ContentValues();
        order.put("status_id", 1);
        long id = insert(DataProvider.detailUri, order);
        for (int i = 0; i < items.length; i += 2) {
            ContentValues item = new ContentValues();
            item.put("order_id", id);
            item.put("product_id", i / 2 + 1);
            item.put("desc", items[i]);
            item.put("price", items[i + 1]);
            item.put("tax_rate", "0.1");
            insert(DataProvider.transactionUri, item);
        }
        return id;
    }

    /** Runs the main looper until it has stayed empty for a while. */
    static void settle() {
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 10; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = idle ? quiet + 1 : 0;
            SystemClock.sleep(15);
        }
    }

    /**
     * Settles until the loaders' background queries have brought the screen to the state given,
     * for up to about a minute on a busy machine.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ListDialogFragment order() {
        return (ListDialogFragment) register.getFragmentManager().findFragmentById(R.id.fragorderitems);
    }

    private CheckoutDialogFragment checkout() {
        return (CheckoutDialogFragment) register.getFragmentManager().findFragmentByTag("Checkout");
    }

    /** Presses Checkout, types the keys on the dialog's pad and presses the given button. */
    private void pay(String keys, int button) {
        register.findViewById(R.id.checkout).performClick();
        settle();
        View pad = checkout().getView();
        int[] digits = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven,
                R.id.eight, R.id.nine};
        for (char key : keys.toCharArray()) {
            pad.findViewById(key == '.' ? R.id.decimalpoint : digits[key - '0']).performClick();
        }
        pad.findViewById(button).performClick();
        settle();
    }

    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) register.findViewById(id)).getText().toString();
    }

    private static int status(String orderId) {
        Cursor c = resolver().query(DataProvider.detailUri, new String[]{"status_id"}, "_id=?", new String[]{orderId}, null);
        assertTrue(c.moveToFirst());
        int status = c.getInt(0);
        c.close();
        return status;
    }

    /** The ledger rows posted for a reference, as "account:side:amount" lines. */
    private static String ledger(String reference, String referenceId) {
        Cursor t = resolver().query(DataProvider.tagUri, new String[]{"_id"}, "reference=? AND reference_id=?",
                new String[]{reference, referenceId}, "_id");
        StringBuilder rows = new StringBuilder();
        while (t.moveToNext()) {
            Cursor d = resolver().query(DataProvider.budgetUri, new String[]{"account_id", "is_left", "amount"},
                    "transaction_id=?", new String[]{t.getString(0)}, "_id");
            while (d.moveToNext()) {
                rows.append(d.getInt(0)).append(':').append(d.getInt(1)).append(':').append(String.format("%.2f", d.getDouble(2))).append('\n');
            }
            d.close();
        }
        t.close();
        return rows.toString();
    }

    @Test
    public void cashAboveTheTotalClosesTheOrderPostsItsLedgerAndShowsTheChange() {
        pay("20", R.id.checkoutCash);
        assertEquals("$9.00", ((TextView) checkout().getView().findViewById(R.id.checkoutChange)).getText().toString());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change due: $9.00", shadowOf(confirm).getMessage().toString());
        pressOk(confirm);

        assertEquals(0, status(orderId));
        // cash in and cost out on the left; sales net of tax, tax and stock on the right
        assertEquals("1:1:11.00\n6:0:10.00\n5:0:1.00\n9:1:0.00\n10:0:0.00\n", ledger("SALES", orderId));
        Cursor closed = resolver().query(DataProvider.detailUri, new String[]{"tendered"}, "_id=?", new String[]{orderId}, null);
        assertTrue(closed.moveToFirst());
        assertEquals(20.0, closed.getDouble(0), 0.001);
        closed.close();
        assertEquals(null, checkout());
    }

    @Test
    public void tenderingLessThanTheTotalIsRefused() {
        int shown = ShadowAlertDialog.getShownDialogs().size();
        pay("5", R.id.checkoutCash);
        // the checkout dialog and one refusal
        assertEquals(shown + 2, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.checkout_amount_short, "$11.00"), shadowOf(refusal).getMessage().toString());
        pressOk(refusal);
        assertEquals("", ((TextView) checkout().getView().findViewById(R.id.checkoutTendered)).getText().toString());
        assertEquals(1, status(orderId));
        assertEquals("", ledger("SALES", orderId));
    }

    /** Card payment through the card app, which Robolectric's activity result stands in for. */
    private void cardAppAnswers(String status) {
        cardAppAnswers(status, "1100");
    }

    private void cardAppAnswers(String status, String authorised) {
        PreferenceManager.getDefaultSharedPreferences(register).edit().putString("cardProcessor", "1").commit();
        pay("", R.id.checkoutCard);
        ShadowActivity.IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
        Uri sent = request.intent.getData();
        assertEquals("mintegrate", sent.getScheme());
        assertEquals("1100", sent.getQueryParameter("amount"));
        // no signing secret is issued to the app, so the request goes unsigned
        assertEquals("", sent.getQueryParameter("signature"));
        Intent reply = new Intent().setData(Uri.parse(sent.getQueryParameter("returnUrlScheme")
                + "://result?aborted=false&status=" + status + "&amountAuthorised=" + authorised + "&transactionRequestId=77"));
        shadowOf(register).receiveResult(request.intent, Activity.RESULT_OK, reply);
        settle();
    }

    @Test
    public void approvedCardPaymentClosesTheOrderAndADeclinedOneLeavesItOpen() {
        cardAppAnswers("DECLINED");
        assertNotNull(checkout());
        assertEquals(1, status(orderId));
        assertEquals("", ledger("SALES", orderId));
        pressOk(ShadowAlertDialog.getLatestAlertDialog());
        checkout().dismiss();
        settle();

        cardAppAnswers("APPROVED");
        assertEquals(0, status(orderId));
        assertTrue(ledger("SALES", orderId).startsWith("2:1:11.00\n"));
    }

    @Test
    public void cardAuthorisedForLessPostsThatPartAndLeavesTheOrderOpen() {
        cardAppAnswers("APPROVED", "500");
        assertEquals(1, status(orderId));
        assertTrue(ledger("SALES", orderId).startsWith("2:1:5.00\n"));
        assertEquals("$6.00", ((TextView) checkout().getView().findViewById(R.id.checkoutTotal)).getText().toString());
    }

    @Test
    public void payingOnAccountAddsACustomerCreditRow() {
        ContentValues customer = new ContentValues();
        customer.put("display_name", "Ann Lee");
        customer.put("credit_limit", "50");
        long customerId = insert(DataProvider.photoUri, customer);
        // the customer list's answer puts the customer on the order
        shadowOf(register).clickMenuItem(R.id.menu_customers);
        Intent list = shadowOf(register).getNextStartedActivityForResult().intent;
        shadowOf(register).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("id", customerId)
                .putExtra("displayname", "Ann Lee").putExtra("emailAddress", "").putExtra("availableCredit", "50"));
        settle();

        pay("", R.id.checkoutAccount);
        assertEquals(0, status(orderId));
        assertTrue(ledger("SALES", orderId).startsWith("11:1:11.00\n"));
        Cursor c = resolver().query(Uri.withAppendedPath(DataProvider.photoUri, Long.toString(customerId)),
                new String[]{"balance"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(11.0, c.getDouble(0), 0.001);
        c.close();
    }

    @Test
    public void receiptPdfHoldsBothItemsAndTheTotal() throws Exception {
        // FileProvider keeps the files folder of the first test that shared a file
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        register.findViewById(R.id.checkout).performClick();
        settle();
        checkout().getView().findViewById(R.id.checkoutReceiptEmail).performClick();
        checkout().getView().findViewById(R.id.checkoutCash).performClick();
        settle();

        Intent chooser = shadowOf(register).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("au.com.dradetro.android.espresso.fileprovider", shared.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(register.getString(R.string.your_receipt_from)));
        File pdf = new File(new File(register.getFilesDir(), "superfastpos_receipts"), shared.getLastPathSegment());
        String document = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(document.startsWith("%PDF-1.4"));
        assertTrue(document.endsWith("%%EOF\n"));
        // the text shown on the page: every string operand of the content streams' TJ operators
        StringBuilder shown = new StringBuilder();
        Matcher strings = Pattern.compile("\\[ \\((.*?)\\) \\] TJ").matcher(document);
        while (strings.find()) {
            shown.append(strings.group(1)).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("Coffee"));
        assertTrue(shown.toString(), shown.toString().contains("Cake"));
        assertTrue(shown.toString(), Pattern.compile("Total.*11\\.00").matcher(shown).find());
    }

    @Test
    public void printedReceiptAndKitchenTicketListOnlyThisOrdersItems() throws Exception {
        // a later order opened from the order list
        String muffin = Long.toString(addOrder("Muffin", "3.50"));
        order().showOrder(muffin);
        waitFor(() -> text(R.id.totalTotal).equals("$3.85"));
        PreferenceManager.getDefaultSharedPreferences(register).edit().putBoolean("default_printer_onoff", true)
                .putString("printerType", "1").putString("printConnectionMethod", "0").putString("printer_address", "127.0.0.1")
                .putBoolean("kitchen_print_onoff", true).putString("kitchenPrinterType", "1")
                .putString("kitchenPrintConnectionMethod", "0").putString("kitchenPrinter_address", "127.0.0.1").commit();
        register.loadSettings();
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            printer.setSoTimeout(20000);
            register.findViewById(R.id.checkout).performClick();
            settle();
            checkout().getView().findViewById(R.id.checkoutReceiptPrint).performClick();
            checkout().getView().findViewById(R.id.checkoutCash).performClick();
            settle();
            String receipt = PrintingTest.printed(printer);
            assertTrue(receipt, receipt.contains("Muffin"));
            assertTrue(receipt, receipt.contains("3.85"));
            String ticket = PrintingTest.printed(printer);
            assertTrue(ticket, ticket.contains("Muffin"));
            assertFalse(ticket, ticket.contains("Coffee") || ticket.contains("Cake"));
            PrintingTest.awaitPrintJobs(); // the cash drawer kick, queued last, reaches the stand-in too
        }
        assertEquals(0, status(muffin));
        assertEquals(1, status(orderId));
    }
}
