package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The product editor and the lists it opens, driven from the register as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private ActivityController<RegisterActivity> registerScreen;
    private RegisterActivity register;

    @Before
    public void startRegister() {
        // Loaders query on the calling thread, so each screen is filled when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("menuCategoryNav", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // screens must be declared
        registerScreen = Robolectric.buildActivity(RegisterActivity.class).setup().visible();
        register = registerScreen.get();
        settle();
    }

    /** The register comes back to the front, as when the screen it started closes. */
    private void back() {
        registerScreen.restart().start().resume();
        settle();
    }

    /** Lets loaders, content observers and posted work finish. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View openEditor(int menuItem) {
        shadowOf(register).clickMenuItem(menuItem);
        settle();
        return ((HostActivity) register.getFragmentManager().findFragmentByTag("productdetail")).getView();
    }

    /** Edit mode on, the product tapped, and its editor returned. */
    private View editProduct(int position) {
        shadowOf(register).clickMenuItem(R.id.menu_edit_mode);
        tapProduct(position);
        shadowOf(register).clickMenuItem(R.id.menu_edit_mode);
        return ((HostActivity) register.getFragmentManager().findFragmentByTag("productdetail")).getView();
    }

    private GridView grid() {
        return (GridView) register.findViewById(R.id.productList);
    }

    private void tapProduct(int position) {
        grid().performItemClick(null, position, grid().getAdapter().getItemId(position));
        settle();
    }

    /** Starts the activity that the last click asked for, as Android would. */
    private Activity startNext(Activity from) throws Exception {
        if (from == register) {
            registerScreen.pause().stop();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return started;
    }

    /** Hands a finished activity's result back to the one that asked for it. */
    private void answer(Activity to, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        if (to == register) {
            back();
        }
        settle();
    }

    private static Intent request(Activity from) {
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void fill(View form, String desc, String price) {
        type(form, R.id.desc, desc);
        type(form, R.id.shortDesc, desc);
        type(form, R.id.price, price);
        type(form, R.id.cost, "1.20");
    }

    /** Adds a row through a list screen's "New" action and its editor, and returns to the opener. */
    private void addThroughList(View listButton, String desc, String rate) throws Exception {
        listButton.performClick();
        Activity list = startNext(register);
        withText(list.getWindow().getDecorView(), list.getString(R.string.add_new)).performClick();
        Intent request = request(list);
        Activity editor = startNext(list);
        type(editor.getWindow().getDecorView(), R.id.desc, desc);
        if (rate != null) {
            type(editor.getWindow().getDecorView(), R.id.taxrateAmount, rate);
        }
        editor.findViewById(R.id.save).performClick();
        answer(list, request, editor);
        assertTrue(list.isFinishing());
        back();
    }

    private static String selected(View form, int spinnerId) {
        Cursor row = (Cursor) ((Spinner) form.findViewById(spinnerId)).getSelectedItem();
        return row.getString(row.getColumnIndexOrThrow("desc"));
    }

    private long addRow(Uri uri, String desc) {
        ContentValues values = new ContentValues();
        values.put("desc", desc);
        if (uri.equals(DataProvider.categoryUri)) {
            values.put("tax_rate", "0.10");
        }
        return ContentUris.parseId(register.getContentResolver().insert(uri, values));
    }

    /** A product on the register through the editor, with one row in each lookup list. */
    private View addProduct(String price, boolean trackStock) {
        addRow(DataProvider.accountUri, "Drinks");
        addRow(DataProvider.ledgerUri, "Coffee");
        addRow(DataProvider.exchangeUri, "Cup");
        addRow(DataProvider.categoryUri, "GST");
        View form = openEditor(R.id.menu_products);
        fill(form, "Flat white", price);
        ((Switch) form.findViewById(R.id.inventorySwitch)).setChecked(trackStock);
        return form;
    }

    private String column(Uri uri, String column) {
        Cursor cursor = register.getContentResolver().query(uri, new String[]{column}, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void productBuiltFromNewListRowsShowsOnTheRegisterUnderItsCategory() throws Exception {
        View form = openEditor(R.id.menu_products);
        addThroughList(form.findViewById(R.id.departmentMaint), "Drinks", null);
        addThroughList(form.findViewById(R.id.menuCategoryMaint), "Coffee", null);
        addThroughList(form.findViewById(R.id.unitOfMeasureMaint), "Cup", null);
        addThroughList(form.findViewById(R.id.taxRateMaint), "GST", "0.10");
        assertEquals("Drinks", selected(form, R.id.departmentSpinner));
        assertEquals("Coffee", selected(form, R.id.menuCategorySpinner));
        assertEquals("Cup", selected(form, R.id.unitOfMeasureSpinner));
        assertEquals("GST", selected(form, R.id.taxSpinner));
        fill(form, "Flat white", "4.50");
        form.findViewById(R.id.save).performClick();
        settle();

        withText(register.findViewById(R.id.recyclerView), "Coffee").performClick();
        settle();
        assertEquals(1, grid().getAdapter().getCount());
        Cursor shown = (Cursor) grid().getAdapter().getItem(0);
        assertEquals("Flat white", shown.getString(shown.getColumnIndexOrThrow("desc")));
    }

    @Test
    public void editingThePriceChangesWhatATapAddsToTheOrder() {
        addProduct("4.50", false).findViewById(R.id.save).performClick();
        settle();
        View form = editProduct(0);
        assertEquals("4.5", ((TextView) form.findViewById(R.id.price)).getText().toString());
        type(form, R.id.price, "5.00");
        form.findViewById(R.id.save).performClick();
        settle();
        tapProduct(0);
        ListView order = (ListView) register.findViewById(R.id.orderitemList);
        assertEquals("$5.00", ((TextView) order.getChildAt(0).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void nonNumericPriceIsRefusedWithTheEditorsMessage() {
        View form = addProduct("abc", false);
        form.findViewById(R.id.save).performClick();
        settle();
        assertEquals(register.getString(R.string.product_enter_price), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShown());
        Cursor products = register.getContentResolver().query(DataProvider.itemUri, null, null, null, null);
        assertEquals(0, products.getCount());
        products.close();
    }

    @Test
    public void pickingAFoodIconSetsTheProductsIcon() throws Exception {
        View form = addProduct("4.50", false);
        form.findViewById(R.id.iconSpinner).performClick();
        Intent imageRequest = request(register);
        Activity images = startNext(register);
        images.findViewById(R.id.iconintent).performClick();
        Intent iconRequest = request(images);
        Activity icons = startNext(images);
        GridView grid = (GridView) icons.findViewById(R.id.foodIconList);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        answer(images, iconRequest, icons);
        answer(register, imageRequest, images);
        form.findViewById(R.id.save).performClick();
        assertEquals(register.getResources().getResourceName(R.drawable.food_59_3d), column(DataProvider.itemUri, "image"));
    }

    @Test
    public void rowsAProductUsesAreKeptAndUnusedRowsAreSwipedAway() throws Exception {
        addProduct("4.50", false).findViewById(R.id.save).performClick();
        addRow(DataProvider.ledgerUri, "Tea");
        addRow(DataProvider.categoryUri, "No tax");
        settle();
        View form = editProduct(0);

        form.findViewById(R.id.menuCategoryMaint).performClick();
        assertSwipes(startNext(register), R.id.departmentList, R.string.menucategory_delete_err, DataProvider.ledgerUri, "Coffee");
        back();
        form.findViewById(R.id.taxRateMaint).performClick();
        assertSwipes(startNext(register), R.id.taxrateList, R.string.tax_delete_err, DataProvider.categoryUri, "GST");
    }

    /** Swipes the row in use and then the unused one of a two-row list, sorted by description. */
    private void assertSwipes(Activity list, int listId, int refusal, Uri uri, String inUse) {
        ListView rows = (ListView) list.findViewById(listId);
        boolean inUseFirst = inUse.equals(((TextView) rows.getChildAt(0)).getText().toString());
        swipe(rows, inUseFirst ? 0 : 1);
        assertEquals(list.getString(refusal), ShadowToast.getTextOfLatestToast());
        swipe(rows, inUseFirst ? 1 : 0);
        Cursor left = register.getContentResolver().query(uri, new String[]{"desc"}, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
        assertEquals(inUse, column(uri, "desc"));
    }

    private static void swipe(ListView list, int row) {
        View child = list.getChildAt(row);
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        float y = origin[1] + child.getTop() + child.getHeight() / 2f;
        float x = origin[0] + 20;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            float dx = Math.min(step, 2) * list.getWidth() * 0.4f;
            MotionEvent event = MotionEvent.obtain(down, down + step * 400, actions[step], x + dx, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aNameTypedInAListsEditorIsKeptWhenTheUserLeavesAndComesBack() throws Exception {
        addRow(DataProvider.accountUri, "Drinks");
        addRow(DataProvider.ledgerUri, "Coffee");
        addRow(DataProvider.exchangeUri, "Cup");
        addRow(DataProvider.categoryUri, "GST");
        View form = openEditor(R.id.menu_products);
        int[] buttons = {R.id.departmentMaint, R.id.menuCategoryMaint, R.id.unitOfMeasureMaint, R.id.taxRateMaint};
        int[] lists = {R.id.departmentList, R.id.departmentList, R.id.departmentList, R.id.taxrateList};
        Uri[] uris = {DataProvider.accountUri, DataProvider.ledgerUri, DataProvider.exchangeUri, DataProvider.categoryUri};
        String[] stored = {"Drinks", "Coffee", "Cup", "GST"};
        for (int i = 0; i < buttons.length; i++) {
            form.findViewById(buttons[i]).performClick();
            Activity list = startNext(register);
            ListView rows = (ListView) list.findViewById(lists[i]);
            rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
            Intent intent = shadowOf(list).getNextStartedActivity();
            ActivityController<? extends Activity> editor = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible();
            EditText desc = (EditText) editor.get().findViewById(R.id.desc);
            assertEquals(stored[i], desc.getText().toString());
            desc.setText("Hot " + stored[i]);
            editor.pause().stop().restart().start().resume();
            editor.get().findViewById(R.id.save).performClick();
            assertEquals("Hot " + stored[i], column(uris[i], "desc"));
            back();
        }
    }

    @Test
    public void aReceiptOfFiveThenASaleOfTwoLeavesThree() throws Exception {
        addProduct("4.50", true).findViewById(R.id.save).performClick();
        settle();
        View form = editProduct(0);
        form.findViewById(R.id.inventoryMaint).performClick();
        Intent request = request(register);
        Activity receipt = startNext(register);
        type(receipt.getWindow().getDecorView(), R.id.amount, "5");
        receipt.findViewById(R.id.save).performClick();
        answer(register, request, receipt);
        assertEquals("5", ((TextView) form.findViewById(R.id.balance)).getText().toString());
        form.findViewById(R.id.cancel).performClick();

        tapProduct(0);
        tapProduct(0);
        register.findViewById(R.id.checkout).performClick();
        settle();
        View pad = ((DialogFragment) register.getFragmentManager().findFragmentByTag("Checkout")).getView();
        pad.findViewById(R.id.two).performClick();
        pad.findViewById(R.id.zero).performClick();
        pad.findViewById(R.id.checkoutCash).performClick();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("3", column(DataProvider.summaryUri, "balance"));
    }

}
