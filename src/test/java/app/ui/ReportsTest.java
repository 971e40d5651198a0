package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;
import au.com.dradetro.android.espresso.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The report screens over orders posted the way the register posts them. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private ContentResolver resolver;
    private ReportActivity activity;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Loads, exports and prints run as soon as they are started, so each step's result is there.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("displayReportIntro", false).commit();
    }

    private String insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return resolver.insert(uri, values).getLastPathSegment();
    }

    /**
     * A sale made on the register: the products tapped into its order panel, the customer put on
     * the order, then the order closed and its payment posted the way checkout does.
     */
    private void sale(RegisterActivity register, long customerId, int paymentType, int... products) {
        ListDialogFragment order = (ListDialogFragment) register.getFragmentManager().findFragmentById(R.id.fragorderitems);
        order.createNewOrder();
        GridView grid = (GridView) register.findViewById(R.id.productList);
        for (int product : products) {
            grid.performItemClick(null, product, grid.getAdapter().getItemId(product));
            ShadowLooper.idleMainLooper();
        }
        ListDialogFragment.customerId = customerId;
        order.saveCustomer();
        order.closeOrder(order.orderId, order.totalTotal, null, order.totalTax, order.extCost, false, order.orderDiscount,
                order.orderSurcharge, false, order.orderTotalPoints);
        order.postPaymentEntries(order.orderId, paymentType, order.totalTotal, order.totalTax, order.extCost);
        ShadowLooper.idleMainLooper();
    }

    private void open() {
        activity = Robolectric.buildActivity(ReportActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
    }

    /** Reports opened with a range that reaches past what is posted after they open. */
    private void openUntilLater() {
        open();
        ReportActivity.endTime.add(Calendar.HOUR, 1);
    }

    /** Picks an entry of the report drawer. */
    private void report(int position) {
        ReportActivity.ReportListFragment drawer = (ReportActivity.ReportListFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragreportnav);
        drawer.onListItemClick(drawer.getListView(), null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Coffee 2 x 4.50 (cost 1.50) to Alice on card, then coffee and cake 3.00 (cost 1.00) for cash. */
    private RegisterActivity twoSales() {
        return twoSales("Coffee");
    }

    private RegisterActivity twoSales(String coffee) {
        String cafe = insert(DataProvider.ledgerUri, "desc", "Cafe");
        String drinks = insert(DataProvider.accountUri, "desc", "Drinks");
        insert(DataProvider.itemUri, "desc", coffee, "short_desc", "Coffee", "price", "4.50", "cost", "1.50", "menu_category_ID", cafe,
                "department_id", drinks, "track_stock", 1, "opening_balance", 10, "position", 0, "taxable", 0);
        insert(DataProvider.itemUri, "desc", "Cake", "short_desc", "Cake", "price", "3.00", "cost", "1.00", "menu_category_ID", cafe,
                "position", 1, "taxable", 0);
        long alice = Long.parseLong(insert(DataProvider.photoUri, "display_name", "Alice"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        sale(register, alice, 0, 0, 0);
        sale(register, 0, 1, 0, 1);
        return register;
    }

    private List<String> rows(int listId) {
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                text.append(c == 0 ? "" : "|").append(((TextView) ((ViewGroup) row).getChildAt(c)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() throws Exception {
        open();
        Class<?>[] screens = {DailyTotalsFragment.class, ProductTotalsFragment2.class, SalesReportFragment.class,
                ReportFragment.class, MenuImportExportFragment.class, ReconcileDrawerFragment.class, ShiftListingFragment.class,
                InventoryListingFragment.class, TransactionsFragment.class, DbMaintenanceFragment.class, OptionPanel.class};
        for (int position = 0; position < screens.length; position++) {
            report(position);
            android.app.Fragment shown = activity.getFragmentManager().findFragmentById(R.id.reporting_content);
            assertEquals(screens[position], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
    }

    @Test
    public void salesSummaryShowsCountAndTotalByHourAndByDay() throws Exception {
        twoSales();
        open();
        String hour = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
        assertEquals(Arrays.asList(hour + "|2|$5.50|$0.00|$0.00|$11.00|$16.50"), rows(R.id.dailyTotals));
        ((Spinner) activity.findViewById(R.id.groupingOption)).setSelection(4); // by day
        String day = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertEquals(Arrays.asList(day + "|2|$5.50|$0.00|$0.00|$11.00|$16.50"), rows(R.id.dailyTotals));
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("report_grouping", 0));
    }

    @Test
    public void reportsOpenedAgainIncludeASaleMadeInBetween() throws Exception {
        RegisterActivity register = twoSales();
        open();
        assertTrue(rows(R.id.dailyTotals).get(0).endsWith("|$16.50"));
        sale(register, 0, 1, 1); // cake 3.00 for cash
        open();
        assertTrue(rows(R.id.dailyTotals).get(0).endsWith("|$19.50"));
    }

    @Test
    public void salesByProductDepartmentAndCustomer() throws Exception {
        twoSales();
        open();
        String hour = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
        report(1);
        assertEquals(Arrays.asList("Cake|" + hour + "|1|$2.00|$3.00", "Coffee|" + hour + "|3|$9.00|$13.50"), rows(R.id.productTotals));
        report(2);
        assertEquals(Arrays.asList("Drinks|" + hour + "|3|$9.00|$13.50", "MISC|" + hour + "|1|$2.00|$3.00"), rows(R.id.productTotals));
        report(3);
        assertEquals(Arrays.asList("Alice|" + hour + "|2|$6.00|$9.00", "Casual|" + hour + "|2|$5.00|$7.50"), rows(R.id.productTotals));
    }

    @Test
    public void sortingAColumnReversesItsOrder() throws Exception {
        twoSales();
        open();
        report(1);
        click(R.id.totalSales);
        assertTrue(rows(R.id.productTotals).get(0).startsWith("Cake|"));
        click(R.id.totalSales);
        assertTrue(rows(R.id.productTotals).get(0).startsWith("Coffee|"));
        report(0);
        click(R.id.totalTransactions);
        click(R.id.totalTransactions);
        assertEquals("order_total_trans DESC", DailyTotalsFragment.sortOrder);
        assertEquals(1, rows(R.id.dailyTotals).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartsDrawTheirFigures() throws Exception {
        twoSales();
        open();
        click(R.id.reportOrGraphBtn); // the sales summary's bars
        assertTrue(colouredPixels() > 1000);
        click(R.id.reportOrGraphBtn);
        report(1); // the products' pie
        click(R.id.reportOrGraphBtn);
        assertTrue(colouredPixels() > 1000);
        click(R.id.reportOrGraphBtn);
    }

    /** Draws the chart shown and counts the pixels that are neither white nor transparent. */
    private int colouredPixels() {
        ViewGroup charts = (ViewGroup) activity.findViewById(R.id.chartsRelativeLayout);
        assertEquals(View.VISIBLE, charts.getVisibility());
        View chart = charts.getChildAt(0);
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int coloured = 0;
        for (int x = 0; x < 800; x += 2) {
            for (int y = 0; y < 600; y += 2) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 0 && pixel != Color.WHITE) {
                    coloured++;
                }
            }
        }
        return coloured;
    }

    @Test
    public void exportWritesTheTableAsCsvAndOffersIt() throws Exception {
        twoSales();
        open();
        report(1);
        List<String> table = rows(R.id.productTotals);
        click(R.id.exportBtn);
        File csv = new File(activity.getFilesDir(), "superfastpos_reports/SalesbyProduct.csv");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("_id,desc,interval,product_total_qty,product_total_price,order_total_date,margin,order_total_cost", lines.get(0));
        assertEquals(table.size() + 1, lines.size());
        String[] coffee = lines.get(2).split(",");
        assertEquals(Arrays.asList("Coffee", "3", "13.5", "9.0"), Arrays.asList(coffee[1], coffee[3], coffee[4], coffee[6]));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/csv", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void exportQuotesANameHoldingTheDelimiter() throws Exception {
        twoSales("Coffee, large");
        open();
        report(1);
        click(R.id.exportBtn);
        String coffee = Files.readAllLines(new File(activity.getFilesDir(), "superfastpos_reports/SalesbyProduct.csv").toPath()).get(2);
        assertTrue(coffee, coffee.contains(",\"Coffee, large\","));
        assertEquals(8, coffee.replace("\"Coffee, large\"", "Coffee").split(",").length);
    }

    @Test
    public void drawerCheckPostsTheDifferenceAndPrintsIt() throws Exception {
        twoSales(); // 4.50 + 3.00 cash
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("default_printer_onoff", true).putBoolean("use_powa_as_default_printer_onoff", false).putString("printerType", "0")
                .putString("printConnectionMethod", "0").putString("printer_address", "127.0.0.1").commit();
        openUntilLater();
        report(5);
        assertEquals("$7.50", ((TextView) activity.findViewById(R.id.calculatedBalance)).getText().toString());
        ((EditText) activity.findViewById(R.id.actualCash)).setText("10.00");
        assertEquals("2.50", ((TextView) activity.findViewById(R.id.cashAdjustment)).getText().toString());
        click(R.id.btnPostCashAdjustment); // no note yet
        assertEquals(activity.getString(R.string.reconcile_enter_name_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.actualCash)).setText("10.00");
        ((EditText) activity.findViewById(R.id.adjustmentNote)).setText("Sam");
        ((android.widget.CheckBox) activity.findViewById(R.id.printAdjustmentReport)).setChecked(true);
        String printed;
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            printer.setSoTimeout(20000);
            click(R.id.btnPostCashAdjustment);
            printed = PrintingTest.printed(printer);
        }
        assertTrue(printed, printed.contains("Drawer Reconciliation"));
        assertTrue(printed, printed.contains("Cash adjustment"));
        assertEquals("$10.00", ((TextView) activity.findViewById(R.id.lastReconciliationAmount)).getText().toString());
        report(6);
        assertEquals(1, rows(R.id.shiftTotals).size());
        String check = rows(R.id.shiftTotals).get(0);
        assertTrue(check, check.contains("|Deposit Sam|$0.00|$7.50|") && check.endsWith("|$2.50"));
    }

    @Test
    public void journalListsThePaymentsLedgerRows() throws Exception {
        twoSales();
        open();
        report(8);
        List<String> journal = new ArrayList<String>();
        for (String row : rows(R.id.transactionsListView)) {
            journal.add(row.replaceFirst("\\|[^|]*\\|", "|")); // without the time
        }
        assertEquals(Arrays.asList("1|Card|9|0", "1|Sales|0|9", "1|Tax collected|0|0", "1|Cost of sales|3|0", "1|Stock on hand|0|3",
                "2|Cash|7.5|0", "2|Sales|0|7.5", "2|Tax collected|0|0", "2|Cost of sales|2.5|0", "2|Stock on hand|0|2.5"), journal);
    }

    @Test
    public void inventoryShowsStockBalances() throws Exception {
        twoSales();
        open();
        report(7);
        assertTrue(rows(R.id.productTotals).toString(), rows(R.id.productTotals).contains("Coffee|10|0|3|0|7|1.50|1.50|0.00"));
    }

    @Test
    public void eventLogListsAFailedPin() throws Exception {
        RegisterActivity.couponCode = "4321";
        try {
            openUntilLater(); // with a PIN set, only the drawer reconciliation opens without it
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.reporting_content) instanceof ReconcileDrawerFragment);
            report(10);
            Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            PinActivity pin = Robolectric.buildActivity(PinActivity.class, ask).setup().get();
            pin.pinEntry.setText("1111");
            pin.findViewById(R.id.apply).performClick();
            pin.pinEntry.setText("4321");
            pin.findViewById(R.id.apply).performClick();
            shadowOf(activity).receiveResult(ask, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
            ShadowLooper.idleMainLooper();
            List<String> log = rows(R.id.eventloglist);
            assertTrue(log.toString(), log.stream().anyMatch(row -> row.endsWith("|Pin failed for access to Event log report")));
        } finally {
            RegisterActivity.couponCode = "";
            RegisterActivity.insecure = false; // the PIN entered opened the guarded screens
        }
    }

    @Test
    public void aRangeStartingAtTheFirstSaleIncludesIt() throws Exception {
        twoSales();
        Cursor first = resolver.query(DataProvider.detailUri, new String[]{"close_activity_date"}, "close_activity_date IS NOT NULL", null,
                "close_activity_date");
        first.moveToFirst();
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long from = gmt.parse(first.getString(0)).getTime();
        first.close();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("startTimeInMillisecs", from).putLong("endTimeInMillisecs", from + 3600000).commit();
        open();
        assertTrue(rows(R.id.dailyTotals).get(0).endsWith("|$16.50"));
        report(1);
        assertTrue(rows(R.id.productTotals).get(1).endsWith("|3|$9.00|$13.50")); // both sales' coffee
        report(3);
        assertEquals(2, rows(R.id.productTotals).size());
    }

    @Test
    public void aRangeEndingBeforeItStartsShowsNoRows() throws Exception {
        twoSales();
        open();
        assertEquals(1, rows(R.id.dailyTotals).size());
        Calendar end = (Calendar) ReportActivity.startTime.clone();
        end.add(Calendar.MINUTE, -2);
        click(R.id.toDatetime);
        DateTimePickerDialog picker = (DateTimePickerDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        picker.datePicker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.timePicker.setCurrentHour(end.get(Calendar.HOUR_OF_DAY));
        picker.timePicker.setCurrentMinute(end.get(Calendar.MINUTE));
        picker.getView().findViewById(R.id.dateTimeButton).performClick();
        assertTrue(ReportActivity.endTime.before(ReportActivity.startTime));
        assertEquals(0, rows(R.id.dailyTotals).size());
    }
}
