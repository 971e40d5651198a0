package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The product editor and the lists it opens, driven from the register as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private RegisterActivity register;

    @Before
    public void startRegister() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        register = Robolectric.buildActivity(RegisterActivity.class, launch).setup().visible().get();
    }

    private HostActivity openNewProduct() {
        Bundle bundle = new Bundle();
        bundle.putString("mode", "add");
        HostActivity editor = (HostActivity) Fragment.instantiate(register, "app.ui.HostActivity", bundle);
        editor.show(register.getFragmentManager(), "productdetail");
        settle();
        return editor;
    }

    /** Lets loaders, content observers and posted work finish. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the last click asked for, as Android would. */
    private static Activity startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Adds a row through a list screen's "New" action and its editor, and returns to the opener. */
    private void addThroughList(View listButton, String desc, String rate) throws Exception {
        listButton.performClick();
        Activity list = startNext(register);
        withText(list.getWindow().getDecorView(), list.getString(R.string.add_new)).performClick();
        Intent editorIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity editor = startNext(list);
        type(editor, R.id.desc, desc);
        if (rate != null) {
            type(editor, R.id.taxrateAmount, rate);
        }
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(editorIntent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        settle();
    }

    private static String selected(View root, int spinnerId) {
        Cursor row = (Cursor) ((Spinner) root.findViewById(spinnerId)).getSelectedItem();
        return row == null ? null : row.getString(row.getColumnIndexOrThrow("desc"));
    }

    @Test
    public void productBuiltFromNewListRowsIsSaved() throws Exception {
        HostActivity editor = openNewProduct();
        View form = editor.getView();
        addThroughList(form.findViewById(R.id.departmentMaint), "Drinks", null);
        addThroughList(form.findViewById(R.id.menuCategoryMaint), "Coffee", null);
        addThroughList(form.findViewById(R.id.unitOfMeasureMaint), "Cup", null);
        addThroughList(form.findViewById(R.id.taxRateMaint), "GST", "0.10");
        assertEquals("Drinks", selected(form, R.id.departmentSpinner));
        assertEquals("Coffee", selected(form, R.id.menuCategorySpinner));
        assertEquals("Cup", selected(form, R.id.unitOfMeasureSpinner));
        assertEquals("GST", selected(form, R.id.taxSpinner));
        fill(form, "Flat white", "Flat wh", "4.50");
        form.findViewById(R.id.save).performClick();
        settle();
        assertEquals(null, register.getFragmentManager().findFragmentByTag("productdetail"));
        Cursor saved = register.getContentResolver().query(DataProvider.itemUri, null, "desc=?", new String[]{"Flat white"}, null);
        saved.moveToFirst();
        assertEquals(4.5, saved.getDouble(saved.getColumnIndexOrThrow("price")), 0);
    }

    private static void fill(View form, String desc, String shortDesc, String price) {
        ((EditText) form.findViewById(R.id.desc)).setText(desc);
        ((EditText) form.findViewById(R.id.shortDesc)).setText(shortDesc);
        ((EditText) form.findViewById(R.id.price)).setText(price);
        ((EditText) form.findViewById(R.id.cost)).setText("1.20");
    }

    /** Adds a lookup row (department, category, unit or tax rate) straight through the provider. */
    private long addRow(android.net.Uri uri, String desc) {
        ContentValues values = new ContentValues();
        values.put("desc", desc);
        if (uri.equals(DataProvider.categoryUri)) {
            values.put("tax_rate", "0.10");
        }
        return ContentUris.parseId(register.getContentResolver().insert(uri, values));
    }

    private HostActivity openNewProductWithLookups() {
        addRow(DataProvider.accountUri, "Drinks");
        addRow(DataProvider.ledgerUri, "Coffee");
        addRow(DataProvider.exchangeUri, "Cup");
        addRow(DataProvider.categoryUri, "GST");
        return openNewProduct();
    }

    @Test
    public void nonNumericPriceIsRefusedWithTheEditorsMessage() {
        HostActivity editor = openNewProductWithLookups();
        fill(editor.getView(), "Flat white", "Flat wh", "abc");
        editor.getView().findViewById(R.id.save).performClick();
        settle();
        assertEquals(register.getString(R.string.product_enter_price), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isVisible());
        Cursor products = register.getContentResolver().query(DataProvider.itemUri, null, null, null, null);
        assertEquals(0, products.getCount());
    }

    @Test
    public void pickingAFoodIconSetsTheProductsIcon() throws Exception {
        HostActivity editor = openNewProductWithLookups();
        View form = editor.getView();
        form.findViewById(R.id.iconSpinner).performClick();
        Intent imageRequest = shadowOf(register).peekNextStartedActivityForResult().intent;
        Activity images = startNext(register);
        images.findViewById(R.id.iconintent).performClick();
        Intent iconRequest = shadowOf(images).peekNextStartedActivityForResult().intent;
        Activity icons = startNext(images);
        GridView grid = (GridView) icons.findViewById(R.id.foodIconList);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        shadowOf(images).receiveResult(iconRequest, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        assertTrue(images.isFinishing());
        shadowOf(register).receiveResult(imageRequest, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        fill(form, "Flat white", "Flat wh", "4.50");
        form.findViewById(R.id.save).performClick();
        Cursor saved = register.getContentResolver().query(DataProvider.itemUri, new String[]{"image"}, null, null, null);
        saved.moveToFirst();
        assertEquals(register.getResources().getResourceName(R.drawable.food_59_3d), saved.getString(0));
    }

    @Test
    public void rowsAProductUsesAreKeptAndUnusedRowsAreSwipedAway() throws Exception {
        long coffee = addRow(DataProvider.ledgerUri, "Coffee");
        addRow(DataProvider.ledgerUri, "Tea");
        long gst = addRow(DataProvider.categoryUri, "GST");
        addRow(DataProvider.categoryUri, "No tax");
        ContentValues product = new ContentValues();
        product.put("desc", "Flat white");
        product.put("menu_category_ID", coffee);
        product.put("tax_id", gst);
        register.getContentResolver().insert(DataProvider.itemUri, product);
        View form = openNewProduct().getView();

        form.findViewById(R.id.menuCategoryMaint).performClick();
        assertSwipes(startNext(register), R.id.departmentList, R.string.menucategory_delete_err, DataProvider.ledgerUri, "Coffee");
        form.findViewById(R.id.taxRateMaint).performClick();
        assertSwipes(startNext(register), R.id.taxrateList, R.string.tax_delete_err, DataProvider.categoryUri, "GST");
    }

    /** Swipes the first row (in use) and then the second (unused) of a two-row list. */
    private void assertSwipes(Activity list, int listId, int refusal, android.net.Uri uri, String kept) {
        settle();
        ListView rows = (ListView) list.findViewById(listId);
        swipe(rows, 0);
        assertEquals(list.getString(refusal), ShadowToast.getTextOfLatestToast());
        swipe(rows, 1);
        Cursor left = register.getContentResolver().query(uri, new String[]{"desc"}, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(kept, left.getString(0));
        left.close();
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
        settle();
    }

    @Test
    public void stockReceivedThroughTheEditorRaisesTheBalance() throws Exception {
        HostActivity editor = openNewProductWithLookups();
        View form = editor.getView();
        fill(form, "Flat white", "Flat wh", "4.50");
        ((Switch) form.findViewById(R.id.inventorySwitch)).setChecked(true);
        form.findViewById(R.id.save).performClick();
        settle();
        Cursor saved = register.getContentResolver().query(DataProvider.itemUri, new String[]{"_id"}, null, null, null);
        saved.moveToFirst();
        Bundle bundle = new Bundle();
        bundle.putString("mode", "edit");
        bundle.putString("id", saved.getString(0));
        editor = (HostActivity) Fragment.instantiate(register, "app.ui.HostActivity", bundle);
        editor.show(register.getFragmentManager(), "productdetail");
        settle();
        editor.getView().findViewById(R.id.inventoryMaint).performClick();
        Intent request = shadowOf(register).peekNextStartedActivityForResult().intent;
        Activity receipt = startNext(register);
        type(receipt, R.id.amount, "5");
        receipt.findViewById(R.id.save).performClick();
        assertTrue(receipt.isFinishing());
        shadowOf(register).receiveResult(request, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        settle();
        assertEquals("5", ((TextView) editor.getView().findViewById(R.id.balance)).getText().toString());
    }
}
