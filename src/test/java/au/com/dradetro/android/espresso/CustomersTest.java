package au.com.dradetro.android.espresso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.DataProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The customer list and form, driven as a user would: find, add, edit, delete, import a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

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

    private static Customers openList() {
        Customers list = Robolectric.buildActivity(Customers.class).setup().visible().get();
        settle();
        return list;
    }

    private static Customer openForm(String mode, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putLong("id", id);
        Intent intent = new Intent().putExtra("au.com.dradetro.android.espresso.bundle", bundle);
        return Robolectric.buildActivity(Customer.class, intent).setup().visible().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String[] names(ListView list) {
        String[] shown = new String[list.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((TextView) list.getChildAt(i).findViewById(R.id.displayName)).getText().toString();
        }
        return shown;
    }

    private static long addCustomer(String name) {
        Customer form = openForm("add", 0);
        type(form, R.id.displayName, name);
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
        return shadowOf(form).getResultIntent().getLongExtra("id", 0);
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down + 50, action, 5, 5, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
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

    /** The register with one product on the menu, coffee 4.00 with 10% tax added on top. */
    private static RegisterActivity openRegister() {
        ContentValues tax = new ContentValues();
        tax.put("desc", "GST");
        tax.put("tax_rate", "0.1");
        tax.put("flg_tax_incl", 0);
        Application app = RuntimeEnvironment.getApplication();
        long taxId = ContentUris.parseId(app.getContentResolver().insert(DataProvider.categoryUri, tax));
        ContentValues category = new ContentValues();
        category.put("desc", "Cafe");
        long categoryId = ContentUris.parseId(app.getContentResolver().insert(DataProvider.ledgerUri, category));
        ContentValues product = new ContentValues();
        product.put("menu_category_ID", categoryId);
        product.put("desc", "Coffee");
        product.put("short_desc", "Coffee");
        product.put("price", "4.00");
        product.put("tax_id", taxId);
        product.put("image", "button_circle");
        product.put("qty_increment_flg", 0);
        app.getContentResolver().insert(DataProvider.itemUri, product);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        shadowOf(app).checkActivities(true); // screens must be declared
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, launch).setup().visible().get();
        settle();
        return register;
    }

    /** Starts the screen the last click asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T screen = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().visible().get();
        settle();
        return screen;
    }

    /** Hands a finished screen's answer back to the screen that asked for it. */
    private static void answer(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(new Intent(from, finished.getClass()), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    @Test
    public void customerAddedFromTheRegisterIsListedAndFoundByPartOfTheName() throws Exception {
        addCustomer("John Thornton");
        RegisterActivity register = openRegister();
        shadowOf(register).clickMenuItem(R.id.menu_customers);
        Customers list = startNext(register);
        list.findViewById(R.id.newCustomer).performClick();
        answer(register, list);
        Customer form = startNext(register);
        type(form, R.id.displayName, "Margaret Hale");
        form.findViewById(R.id.save).performClick();
        answer(register, form);

        shadowOf(register).clickMenuItem(R.id.menu_customers);
        list = startNext(register);
        ListView rows = list.findViewById(R.id.customerList);
        assertEquals(2, rows.getChildCount());
        type(list, R.id.searchText, "garet");
        settle();
        assertEquals(1, rows.getChildCount());
        assertEquals("Margaret Hale", names(rows)[0]);
    }

    @Test
    public void discountEditedInTheFormIsAppliedWhenTheCustomerIsPicked() throws Exception {
        addCustomer("Fanny Thornton");
        RegisterActivity register = openRegister();
        GridView grid = register.findViewById(R.id.productList);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        settle();
        assertEquals("$4.40", ((TextView) register.findViewById(R.id.totalTotal)).getText().toString());

        shadowOf(register).clickMenuItem(R.id.menu_customers);
        Customers list = startNext(register);
        ListView rows = list.findViewById(R.id.customerList);
        rows.getChildAt(0).findViewById(R.id.edit).performClick();
        Customer form = startNext(list);
        type(form, R.id.discountRate, "10");
        form.findViewById(R.id.save).performClick();
        answer(list, form);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        answer(register, list);
        // coffee 4.00 less 10%, plus 10% tax
        assertEquals("$3.96", ((TextView) register.findViewById(R.id.totalTotal)).getText().toString());
    }

    @Test
    public void savingWithoutANameIsRefusedWithTheFormsMessage() {
        Customer form = openForm("add", 0);
        type(form, R.id.emailAddr, "nobody@example.com");
        tap(form.findViewById(R.id.save));
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.customer_name_required),
                ((EditText) form.findViewById(R.id.displayName)).getError().toString());
        Cursor saved = form.getContentResolver().query(DataProvider.photoUri, null, null, null, null);
        assertEquals(0, saved.getCount());
        saved.close();
    }

    @Test
    public void customerWithoutOrdersIsDeletedAndOneWithAnOrderIsRefused() {
        long kept = addCustomer("Has Order");
        addCustomer("No Orders");
        Customers list = openList();
        ContentValues order = new ContentValues();
        order.put("customer_id", kept);
        list.getContentResolver().insert(DataProvider.detailUri, order);
        ListView rows = list.findViewById(R.id.customerList);

        swipe(rows, 0);
        assertEquals(list.getString(R.string.customer_delete_order_exists), ShadowToast.getTextOfLatestToast());
        swipe(rows, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, rows.getChildCount());
        assertEquals("Has Order", names(rows)[0]);
    }

    /** The phone's contacts app: one contact with an email, phone, address, birthday and note. */
    public static class ContactsStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPath();
            MatrixCursor cursor;
            if (path.startsWith("/contacts")) {
                cursor = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                cursor.addRow(new Object[]{7, "Bessy Higgins", "1"});
            } else if (path.contains("emails")) {
                cursor = new MatrixCursor(new String[]{"data1"});
                cursor.addRow(new Object[]{"bessy@example.com"});
            } else if (path.contains("phones")) {
                cursor = new MatrixCursor(new String[]{"data1"});
                cursor.addRow(new Object[]{"0400 111 222"});
            } else if (path.contains("postals")) {
                cursor = new MatrixCursor(new String[]{"data1"});
                cursor.addRow(new Object[]{"Princeton, Milton"});
            } else {
                cursor = new MatrixCursor(projection);
                String value = projection[projection.length - 1].equals("lookup") ? "lookup-7"
                        : args[0].equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE) ? "1990-05-17" : "Likes tea";
                cursor.addRow(projection.length == 1 ? new Object[]{value} : new Object[]{7, value});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickedFromTheContactsFillsTheForm() {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Customer form = openForm("add", 0);
        form.findViewById(R.id.contactBtn).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertEquals("Bessy Higgins", ((EditText) form.findViewById(R.id.displayName)).getText().toString());
        assertEquals("bessy@example.com", ((EditText) form.findViewById(R.id.emailAddr)).getText().toString());
        assertEquals("0400 111 222", ((EditText) form.findViewById(R.id.phNumber)).getText().toString());
        assertEquals("Princeton, Milton", ((EditText) form.findViewById(R.id.customerAddress)).getText().toString());
        assertEquals("Likes tea", ((EditText) form.findViewById(R.id.customerNote)).getText().toString());
        assertTrue(((TextView) form.findViewById(R.id.birthDate)).getText().toString().contains("1990"));
        form.findViewById(R.id.save).performClick();
        Cursor saved = form.getContentResolver().query(DataProvider.photoUri, new String[]{"display_name", "lookup_id"}, null, null, null);
        assertTrue(saved.moveToFirst());
        assertEquals("Bessy Higgins", saved.getString(0));
        assertEquals("lookup-7", saved.getString(1));
        saved.close();
    }

    @Test
    public void scannedBarcodeAndPickedBirthDateAreSaved() {
        Customer form = openForm("add", 0);
        type(form, R.id.displayName, "Nicholas Higgins");
        App.getBus().post(new app.ui.AppEvent(14, true, "9300601000016"));
        assertEquals("9300601000016", form.barcodeField.getText().toString());
        form.findViewById(R.id.birthDate).performClick();
        settle();
        android.app.DialogFragment picker = (android.app.DialogFragment) form.getFragmentManager().findFragmentByTag("datePicker");
        ((android.widget.DatePicker) picker.getView().findViewById(R.id.datePicker)).updateDate(1970, 0, 2);
        picker.getView().findViewById(R.id.dateTimeButton).performClick();
        settle();
        form.findViewById(R.id.save).performClick();
        Cursor saved = form.getContentResolver().query(DataProvider.photoUri, new String[]{"barcode", "birthdate"}, null, null, null);
        assertTrue(saved.moveToFirst());
        assertEquals("9300601000016", saved.getString(0));
        java.util.Calendar birth = java.util.Calendar.getInstance();
        birth.setTimeInMillis(saved.getLong(1));
        assertEquals(1970, birth.get(java.util.Calendar.YEAR));
        assertEquals(2, birth.get(java.util.Calendar.DAY_OF_MONTH));
        saved.close();
    }

    @Test
    public void paymentOnAccountShowsInThePaymentHistory() throws Exception {
        ContentValues owing = new ContentValues();
        owing.put("display_name", "Mary Higgins");
        owing.put("primary_email", "");
        owing.put("credit_limit", 100);
        owing.put("balance", "30");
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(DataProvider.photoUri, owing));
        Customer form = openForm("edit", id);
        form.findViewById(R.id.payment).performClick();
        settle();
        View pad = ((android.app.DialogFragment) form.getFragmentManager().findFragmentByTag("Checkout")).getView();
        pad.findViewById(R.id.one).performClick();
        pad.findViewById(R.id.two).performClick();
        pad.findViewById(R.id.checkoutCash).performClick();
        settle();
        Cursor balance = form.getContentResolver().query(Uri.parse(DataProvider.photoUri + "/" + id), new String[]{"balance"}, null, null, null);
        assertTrue(balance.moveToFirst());
        assertEquals(18.0, balance.getDouble(0), 0.001);
        balance.close();
        assertEquals("$18.00", ((TextView) form.findViewById(R.id.balance)).getText().toString());

        form.findViewById(R.id.paymentHistory).performClick();
        Activity history = startNext(form);
        ListView rows = history.findViewById(R.id.paymentList);
        assertEquals(1, rows.getChildCount());
        assertEquals("Cash", ((TextView) rows.getChildAt(0).findViewById(R.id.account)).getText().toString());
        assertEquals("$12.00", ((TextView) rows.getChildAt(0).findViewById(R.id.amount)).getText().toString());
    }
}
