package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.ReportActivity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The maintenance and menu import/export screens, opened from ReportActivity's drawer (entries 9
 * and 4) and driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMaintenanceTest {
    private ReportActivity activity;
    private ContentResolver resolver;

    /** FileProvider keeps the folders of the first application it served; each test has its own. */
    @Before
    @After
    public void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void openReports() {
        activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        resolver = activity.getContentResolver();
    }

    private void openDrawerEntry(int position) {
        ListFragment drawer = (ListFragment) activity.getFragmentManager().findFragmentById(R.id.fragreportnav);
        drawer.getListView().performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's AsyncTask finish and post its result in place of the text shown before. */
    private void clickAndWait(View button) throws InterruptedException {
        String before = result();
        button.performClick();
        idle();
        for (int tries = 0; tries < 500 && result().equals(before); tries++) {
            Thread.sleep(10);
            idle();
        }
    }

    private void chooseMaintenance(int option) {
        openDrawerEntry(9);
        Spinner spinner = (Spinner) activity.findViewById(R.id.dbMaintenanceOption);
        spinner.setSelection(option);
        idle();
    }

    private static View confirmButton() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.importexportresult)).getText().toString();
    }

    private Uri addProduct(String desc) {
        ContentValues values = new ContentValues();
        values.put("desc", desc);
        values.put("price", "4.50");
        return resolver.insert(DataProvider.itemUri, values);
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void backupThenRestoreBringsBackARowDeletedInBetween() throws Exception {
        Uri product = addProduct("Flat white");
        chooseMaintenance(0);
        activity.findViewById(R.id.btnImportExport).performClick();
        File backup = new File(DatabaseBackupHelper.DB_BACKUP_FOLDER_ROOT + "/superfastpos_backups", "superfastpos.db");
        for (int tries = 0; tries < 500 && !backup.exists(); tries++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(backup.exists());

        resolver.delete(product, null, null);
        assertEquals(0, count(DataProvider.itemUri, "desc=?", "Flat white"));

        Spinner spinner = (Spinner) activity.findViewById(R.id.dbMaintenanceOption);
        spinner.setSelection(1);
        idle();
        activity.findViewById(R.id.importFileName).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = FileProvider.getUriForFile(activity, "au.com.dradetro.android.espresso.fileprovider", backup);
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(picked));
        activity.findViewById(R.id.btnImportExport).performClick();
        clickAndWait(confirmButton());

        assertEquals(activity.getString(R.string.database_restored), result());
        assertEquals(1, count(DataProvider.itemUri, "desc=?", "Flat white"));
    }

    @Test
    public void purgeBeforeADateRemovesOnlyOlderRecords() throws Exception {
        for (String closed : new String[]{"2020-03-01 10:00:00.000", "2099-03-01 10:00:00.000"}) {
            ContentValues order = new ContentValues();
            order.put("close_activity_date", closed);
            order.put("status_id", 0);
            Uri orderUri = resolver.insert(DataProvider.detailUri, order);
            ContentValues item = new ContentValues();
            item.put("order_id", orderUri.getLastPathSegment());
            item.put("desc", "Latte");
            resolver.insert(DataProvider.transactionUri, item);
        }
        chooseMaintenance(2);
        activity.findViewById(R.id.importFileName).performClick();
        idle();
        DateTimePickerDialog picker = (DateTimePickerDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        picker.datePicker.updateDate(2021, 0, 1);
        picker.getDialog().findViewById(R.id.dateTimeButton).performClick();
        idle();
        activity.findViewById(R.id.btnImportExport).performClick();
        clickAndWait(confirmButton());

        assertEquals(activity.getString(R.string.history_removed), result());
        Cursor orders = resolver.query(DataProvider.detailUri, new String[]{"close_activity_date"}, null, null, null);
        assertEquals(1, orders.getCount());
        orders.moveToFirst();
        assertTrue(orders.getString(0).startsWith("2099"));
        orders.close();
        assertEquals(1, count(DataProvider.transactionUri, null));
    }

    @Test
    public void deleteAllEmptiesTheTables() throws Exception {
        addProduct("Cappuccino");
        ContentValues customer = new ContentValues();
        customer.put("display_name", "Sam");
        resolver.insert(DataProvider.photoUri, customer);
        chooseMaintenance(3);
        activity.findViewById(R.id.btnImportExport).performClick();
        clickAndWait(confirmButton());

        assertEquals(activity.getString(R.string.database_reset), result());
        assertEquals(0, count(DataProvider.itemUri, null));
        assertEquals(0, count(DataProvider.photoUri, null));
    }

    @Test
    public void loadingTheSampleMenuGivesProductsToSell() {
        openDrawerEntry(4);
        activity.findViewById(R.id.radioImportSample).performClick();
        activity.findViewById(R.id.btnImportExport).performClick();

        assertEquals(activity.getString(R.string.import_loaded_background), result());
        Cursor products = resolver.query(DataProvider.collectionUri, new String[]{"desc", "price", "menu_category"},
                "menu_category LIKE ?", new String[]{"Hot drinks"}, "position");
        assertTrue(products.getCount() > 3);
        products.moveToFirst();
        assertEquals("Flat white", products.getString(0));
        products.close();
    }

    @Test
    public void exportedMenuImportedIntoAnEmptiedDatabaseGivesTheSameProducts() throws Exception {
        DatabaseBackupHelper.loadSampleMenu();
        String before = menu();
        openDrawerEntry(4);
        activity.findViewById(R.id.radioExport).performClick();
        activity.findViewById(R.id.btnImportExport).performClick();
        File exported = new File(new File(activity.getFilesDir(), "superfastpos_menus"), "superfastpos_menu.csv");
        for (int tries = 0; tries < 500 && shadowOf(activity).peekNextStartedActivity() == null; tries++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(exported.exists());
        DatabaseBackupHelper.reset();
        assertEquals("", menu());

        activity.findViewById(R.id.radioImport).performClick();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.importFileName).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // with no document picker on the device, the app's own file browser picks the file
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.importFileName).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        Files.copy(exported.toPath(), new File(storage, "menu.csv").toPath());
        FileImportActivity browser = Robolectric.buildActivity(FileImportActivity.class, browse).setup().get();
        shadowOf(browser.getListView()).performItemClick(((ArrayAdapter<String>) browser.getListAdapter()).getPosition("menu.csv"));
        activity.onActivityResult(2, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        assertEquals(activity.getString(R.string.import_menu_prompt), result());
        clickAndWait(activity.findViewById(R.id.btnImportExport));

        assertTrue(result(), result().contains("15 products imported"));
        assertEquals(before, menu());
    }

    private String menu() {
        Cursor cursor = resolver.query(DataProvider.collectionUri, new String[]{"_id", "desc", "price", "menu_category", "tax_rate"},
                "menu_category LIKE ?", new String[]{"%"}, "position");
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int column = 0; column < 5; column++) {
                rows.append(cursor.getString(column)).append(column < 4 ? "," : "\n");
            }
        }
        cursor.close();
        return rows.toString();
    }

    @Test
    public void menuFileWithABadHeaderIsRefusedWithTheScreensMessage() throws Exception {
        File csv = new File(activity.getFilesDir(), "menu.csv");
        FileWriter writer = new FileWriter(csv);
        writer.write("ID(BLANK for new),Department,Receipt Desc\n,Coffee,Flat white,"
                + "with enough text to make the file longer than the smallest size that the screen accepts\n");
        writer.close();
        openDrawerEntry(4);
        activity.findViewById(R.id.radioImport).performClick();
        Uri picked = FileProvider.getUriForFile(activity, "au.com.dradetro.android.espresso.fileprovider", csv);
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue(result(), result().startsWith(activity.getString(R.string.missing_menu_columns_err)));
        assertTrue(result().contains("required 19 fields"));
        assertEquals(android.view.View.GONE, ((Button) activity.findViewById(R.id.btnImportExport)).getVisibility());
    }
}
