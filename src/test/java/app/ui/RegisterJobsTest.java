package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;
import au.com.dradetro.android.espresso.ReportActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The register's jobs, driven through its screens on the real database. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    private RegisterActivity register;

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static long insert(Uri uri, ContentValues values) {
        return Long.parseLong(resolver().insert(uri, values).getLastPathSegment());
    }

    /**
     * A new database for each test (the helper is a process-wide singleton, so it is reopened on
     * this test's files), two products on a 10% tax added on top, coffee 4.00 and cake 6.00, and
     * the register.
     */
    @Before
    public void menu() throws Exception {
        Field helper = DatabaseBackupHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        ContentProviderClient client = resolver().acquireContentProviderClient(DataProvider.detailUri);
        client.getLocalContentProvider().onCreate();
        client.release();
        ContentValues tax = new ContentValues();
        tax.put("desc", "GST");
        tax.put("tax_rate", "0.1");
        tax.put("flg_tax_incl", 0);
        long taxId = insert(DataProvider.categoryUri, tax);
        ContentValues category = new ContentValues();
        category.put("desc", "Cafe");
        long categoryId = insert(DataProvider.ledgerUri, category);
        String[][] products = {{"Coffee", "4.00"}, {"Cake", "6.00"}};
        for (int i = 0; i < products.length; i++) {
            ContentValues product = new ContentValues();
            product.put("desc", products[i][0]);
            product.put("short_desc", products[i][0]);
            product.put("price", products[i][1]);
            product.put("tax_id", taxId);
            product.put("menu_category_ID", categoryId);
            product.put("image", "button_circle");
            product.put("colour", "");
            product.put("position", i);
            product.put("qty_increment_flg", 0);
            insert(DataProvider.itemUri, product);
        }
        RegisterActivity.dirty = false;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // screens must be declared
        register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        settle();
    }

    /**
     * Lets the loaders' background queries finish and their results reach the screen: runs the
     * main looper until it has stayed empty for a while. PhoneScreensTest settles its screens so too.
     */
    static void settle() {
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 10; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void tapProduct(int position) {
        GridView grid = (GridView) register.findViewById(R.id.productList);
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        settle();
    }

    private String text(int id) {
        return ((TextView) register.findViewById(id)).getText().toString();
    }

    private ListView orderList() {
        return (ListView) register.findViewById(R.id.orderitemList);
    }

    private ListDialogFragment order() {
        return (ListDialogFragment) register.getFragmentManager().findFragmentById(R.id.fragorderitems);
    }

    private void clickInRow(int row, int viewId) {
        orderList().getChildAt(row).findViewById(viewId).performClick();
        settle();
    }

    private View dialog() {
        return ((DialogFragment) register.getFragmentManager().findFragmentByTag("dialog")).getView();
    }

    private void typeOnPad(String keys) {
        View pad = dialog();
        int[] digits = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven,
                R.id.eight, R.id.nine};
        for (char key : keys.toCharArray()) {
            pad.findViewById(key == '.' ? R.id.decimalpoint : digits[key - '0']).performClick();
        }
        pad.findViewById(R.id.done).performClick();
        settle();
    }

    private void pickDiscount(int percent) {
        ((SeekBar) dialog().findViewById(R.id.discountSeekBar)).setProgress(percent);
        dialog().findViewById(R.id.apply).performClick();
        settle();
    }

    /** Starts the screen the register (or another screen) asked for and returns it. */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return screen;
    }

    /** Hands a finished screen's answer back to the screen that asked for it. */
    private static void answer(Activity from, Activity finished, Class<? extends Activity> type) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(new Intent(from, type), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    @Test
    public void tappingTwoProductsAddsTwoRowsWithTotalAndTax() {
        tapProduct(0);
        tapProduct(1);
        assertEquals(2, orderList().getAdapter().getCount());
        assertEquals("$11.00", text(R.id.totalTotal));
        assertEquals("$1.00", text(R.id.GST));
    }

    @Test
    public void categoryBarFiltersTheGrid() {
        ContentValues category = new ContentValues();
        category.put("desc", "Bakery");
        long bakery = insert(DataProvider.ledgerUri, category);
        ContentValues product = new ContentValues();
        product.put("desc", "Scone");
        product.put("short_desc", "Scone");
        product.put("price", "3.00");
        product.put("image", "button_square");
        product.put("colour", "");
        product.put("menu_category_ID", bakery);
        insert(DataProvider.itemUri, product);
        PreferenceManager.getDefaultSharedPreferences(register).edit().putBoolean("menuCategoryNav", true).commit();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        settle();
        GridView grid = (GridView) register.findViewById(R.id.productList);
        assertEquals(3, grid.getAdapter().getCount());
        android.support.v7.widget.RecyclerView bar =
                (android.support.v7.widget.RecyclerView) register.findViewById(R.id.recyclerView);
        bar.getChildAt(2).performClick();
        settle();
        assertEquals(1, grid.getAdapter().getCount());
        Cursor shown = (Cursor) grid.getAdapter().getItem(0);
        assertEquals("Scone", shown.getString(shown.getColumnIndexOrThrow("desc")));
    }

    @Test
    public void inEditModeATappedProductOpensTheEditorNotTheOrder() {
        shadowOf(register).clickMenuItem(R.id.menu_edit_mode);
        tapProduct(1);
        HostActivity editor = (HostActivity) register.getFragmentManager().findFragmentByTag("productdetail");
        assertEquals("edit", editor.getArguments().getString("mode"));
        assertEquals(0, orderList().getAdapter().getCount());
    }

    @Test
    public void quantityAndPriceChangedThroughThePadUpdateRowAndTotal() {
        tapProduct(0);
        clickInRow(0, R.id.quantity);
        typeOnPad("3");
        assertEquals("3", ((TextView) orderList().getChildAt(0).findViewById(R.id.quantity)).getText().toString());
        assertEquals("$13.20", text(R.id.totalTotal));

        PreferenceManager.getDefaultSharedPreferences(register).edit().putBoolean("priceoverride_onoff", true).commit();
        register.loadSettings();
        clickInRow(0, R.id.price);
        typeOnPad("2.5");
        assertEquals("$2.50", ((TextView) orderList().getChildAt(0).findViewById(R.id.price)).getText().toString());
        assertEquals("$8.25", text(R.id.totalTotal));
    }

    @Test
    public void priceStaysUntilPriceChangesAreAllowed() {
        tapProduct(0);
        clickInRow(0, R.id.price);
        assertEquals(null, register.getFragmentManager().findFragmentByTag("dialog"));
        assertEquals("$4.40", text(R.id.totalTotal));
    }

    @Test
    public void orderAndItemDiscountsLowerTheTotal() {
        tapProduct(0);
        tapProduct(1);
        shadowOf(register).clickMenuItem(R.id.menu_discount);
        settle();
        pickDiscount(10);
        assertEquals("$9.90", text(R.id.totalTotal));
        assertEquals("$1.00", text(R.id.DiscTotal));

        clickInRow(1, R.id.total);
        pickDiscount(50);
        // coffee 4.00 less 10% and cake 6.00 less 50%, plus 10% tax
        assertEquals("$7.26", text(R.id.totalTotal));
    }

    /** Drags a row of the list most of the way across, as a swipe to delete. */
    private static void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        float y = origin[1] + row.getTop() + row.getHeight() / 2f;
        float x = origin[0] + 20;
        float to = list.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        MotionEvent[] events = {MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, x + to / 2, y, 0),
                MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_MOVE, x + to, y, 0),
                MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x + to, y, 0)};
        for (MotionEvent event : events) {
            list.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    @Test
    public void swipingARowRemovesIt() {
        tapProduct(0);
        tapProduct(1);
        swipe(orderList(), 0);
        assertEquals(1, orderList().getAdapter().getCount());
        assertEquals("$6.60", text(R.id.totalTotal));
    }

    @Test
    public void swipedOrderIsDeletedOnceConfirmedButNotTheCurrentOne() {
        tapProduct(0);
        String saved = order().orderId;
        register.findViewById(R.id.newOrder).performClick();
        settle();
        shadowOf(register).clickMenuItem(R.id.menu_orders);
        OrderListActivity orders = startNext(register, OrderListActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.orderList);
        assertEquals(2, list.getAdapter().getCount());
        swipe(list, 0);
        assertEquals(orders.getString(R.string.order_current_delete_err), ShadowToast.getTextOfLatestToast());
        swipe(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, list.getAdapter().getCount());
        Cursor left = resolver().query(DataProvider.detailUri, new String[]{"_id"}, "_id=?", new String[]{saved}, null);
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void clearEmptiesTheOrder() {
        tapProduct(0);
        tapProduct(1);
        register.findViewById(R.id.clear).performClick();
        settle();
        assertEquals(0, orderList().getAdapter().getCount());
        assertEquals("$0.00", text(R.id.totalTotal));
    }

    @Test
    public void newOrderStartsAfterTheSavedOneUntilTheOrderLimit() throws Exception {
        // the register as the store's unpaid answer leaves it
        SubscriptionTest.installStore(new com.android.vending.billing.InAppBillingService());
        register = SubscriptionTest.startRegister();
        settle();
        tapProduct(0);
        String first = order().orderId;
        register.findViewById(R.id.newOrder).performClick();
        settle();
        assertEquals(Long.parseLong(first) + 1, Long.parseLong(order().orderId));
        assertEquals(0, orderList().getAdapter().getCount());
        Cursor saved = resolver().query(Uri.parse(DataProvider.detailUri + "/" + first + "/order_items"),
                new String[]{"count(_id) AS itemcount"}, " 1=1) GROUP BY (order_id", null, null);
        assertTrue(saved.moveToFirst());
        assertEquals(1, saved.getInt(0));
        saved.close();

        // the unpaid licence allows 50 orders
        ContentValues open = new ContentValues();
        open.put("status_id", "1");
        for (int i = 0; i < 50 && order().getLastOrderId() < 50; i++) {
            insert(DataProvider.detailUri, open);
        }
        register.findViewById(R.id.newOrder).performClick();
        settle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals(register.getString(R.string.register_purchase_title), shadowOf(prompt).getTitle().toString());
        assertEquals(50, order().getLastOrderId());
    }

    @Test
    public void pickingATableSetsItOnTheOrder() {
        ContentValues table = new ContentValues();
        table.put("desc", "Window");
        table.put("table_nbr", "7");
        long tableId = insert(DataProvider.recurringUri, table);
        tapProduct(0);
        register.findViewById(R.id.tableButton).performClick();
        TableServiceListActivity picker = startNext(register, TableServiceListActivity.class);
        ListView tables = (ListView) picker.findViewById(R.id.tablesvcList);
        tables.performItemClick(null, 0, tables.getAdapter().getItemId(0));
        answer(register, picker, TableServiceListActivity.class);
        assertEquals("7", text(R.id.tableButton));
        Cursor saved = resolver().query(DataProvider.detailUri, new String[]{"table_id"}, "_id=?",
                new String[]{order().orderId}, null);
        assertTrue(saved.moveToFirst());
        assertEquals(tableId, saved.getLong(0));
        saved.close();
    }

    @Test
    public void tableAddedThroughTheEditorAppearsInThePicker() {
        shadowOf(register).clickMenuItem(R.id.menu_tables);
        TableServiceListActivity picker = startNext(register, TableServiceListActivity.class);
        new TableServiceActionCallback(picker).onActionItemClicked(null, new RoboMenuItem(R.id.tablesvc_new));
        TableEditActivity editor = startNext(picker, TableEditActivity.class);
        ((TextView) editor.findViewById(R.id.desc)).setText("Patio");
        ((TextView) editor.findViewById(R.id.tableNbr)).setText("12");
        editor.findViewById(R.id.save).performClick();
        answer(picker, editor, TableEditActivity.class);

        shadowOf(register).clickMenuItem(R.id.menu_tables);
        TableServiceListActivity again = startNext(register, TableServiceListActivity.class);
        ListView tables = (ListView) again.findViewById(R.id.tablesvcList);
        assertEquals(1, tables.getAdapter().getCount());
        Cursor row = (Cursor) tables.getAdapter().getItem(0);
        assertEquals("Patio", row.getString(row.getColumnIndexOrThrow("desc")));
        assertEquals("12", row.getString(row.getColumnIndexOrThrow("table_nbr")));
    }

    @Test
    public void tableWithoutNumberIsRefused() {
        shadowOf(register).clickMenuItem(R.id.menu_tables);
        TableServiceListActivity picker = startNext(register, TableServiceListActivity.class);
        new TableServiceActionCallback(picker).onActionItemClicked(null, new RoboMenuItem(R.id.tablesvc_new));
        TableEditActivity editor = startNext(picker, TableEditActivity.class);
        ((TextView) editor.findViewById(R.id.desc)).setText("Patio");
        editor.findViewById(R.id.save).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.tablesvc_enter_nbr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneOffItemJoinsTheOrder() {
        shadowOf(register).clickMenuItem(R.id.menu_misc_item);
        MiscProductActivity form = startNext(register, MiscProductActivity.class);
        ((TextView) form.findViewById(R.id.desc)).setText("Corkage");
        ((TextView) form.findViewById(R.id.price)).setText("3.00");
        ((TextView) form.findViewById(R.id.qty)).setText("2");
        form.findViewById(R.id.save).performClick();
        answer(register, form, MiscProductActivity.class);
        assertEquals(1, orderList().getAdapter().getCount());
        assertEquals("$6.60", text(R.id.totalTotal));
    }

    @Test
    public void orderListFindsASavedOrderByNumberAndOpensIt() {
        tapProduct(0);
        tapProduct(1);
        String saved = order().orderId;
        register.findViewById(R.id.newOrder).performClick();
        settle();
        tapProduct(0);

        shadowOf(register).clickMenuItem(R.id.menu_orders);
        OrderListActivity orders = startNext(register, OrderListActivity.class);
        ((TextView) orders.findViewById(R.id.searchText)).setText(saved);
        settle();
        ListView list = (ListView) orders.findViewById(R.id.orderList);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        answer(register, orders, OrderListActivity.class);
        assertEquals(saved, order().orderId);
        assertEquals(2, orderList().getAdapter().getCount());
        assertEquals("$11.00", text(R.id.totalTotal));
    }

    @Test
    public void reportsOpenFromTheMenu() {
        shadowOf(register).clickMenuItem(R.id.menu_reports);
        ReportActivity reports = startNext(register, ReportActivity.class);
        assertNotNull(reports.getFragmentManager().findFragmentById(R.id.fragreportnav));
    }

    @Test
    public void aPinScreenStartedWithoutAPinLetsNoOneIn() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        pin.findViewById(R.id.apply).performClick();
        assertFalse(pin.isFinishing());
    }

    @Test
    public void wrongPinIsRefusedAndTheRightOnePasses() {
        PreferenceManager.getDefaultSharedPreferences(register).edit().putString("pin", "1234").commit();
        register.loadSettings();
        shadowOf(register).clickMenuItem(R.id.menu_settings);
        PinActivity pin = startNext(register, PinActivity.class);
        ((TextView) pin.findViewById(R.id.pinentry)).setText("9999");
        pin.findViewById(R.id.apply).performClick();
        assertFalse(pin.isFinishing());
        ((TextView) pin.findViewById(R.id.pinentry)).setText("1234");
        pin.findViewById(R.id.apply).performClick();
        answer(register, pin, PinActivity.class);
        assertEquals("app.ui.SettingsActivity", shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}
