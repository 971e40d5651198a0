package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import au.com.dradetro.android.espresso.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's SQLite database and makes its tables; DataProvider reads and writes them. The
 * static members back up, restore and empty the database, and load, export and import the menu
 * (departments, menu categories, tax rates, units and products) as CSV files.
 */
public class DatabaseBackupHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "superfastpos.db";
    private static final int DATABASE_VERSION = 1;
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String NOW = " DEFAULT (strftime('%Y-%m-%d %H:%M:%f','now'))";
    private static final String BACKUP_FOLDER = "superfastpos_backups";
    private static final String MENU_FILE = "superfastpos_menu.csv";

    /**
     * The folder that holds the backups folder: the public Downloads folder before KitKat, the
     * app's files folder from KitKat on, as DbMaintenanceFragment shares it.
     */
    public static String DB_BACKUP_FOLDER_ROOT;
    /** What the last save, backup or restore that failed went wrong with. */
    public static String message = "";

    /** The menu file's columns, in the order and with the names ReportActivity checks. */
    static final String[] MENU_COLUMNS = {"ID(BLANK for new)", "Department", "Receipt Desc", "Icon Desc",
            "Taxable(Y/N)", "Tax Desc", "Taxpercent(0.05)", "Taxinclusive(Y/N)", "Cost", "Price", "Colour", "Image",
            "Barcode", "Points", "TrackStock", "ReorderLvl", "OpeningStock", "UnitOfMeasure", "MenuCategory"};

    /** Plain cafe fare, in the menu file's columns, for loadSampleMenu. */
    private static final String[][] SAMPLE_MENU = {
            {"", "Coffee", "Flat white", "Flat white", "Y", "GST", "0.10", "Y", "0.90", "4.50", "#8D6E63", "button_circle", "", "1", "N", "0", "0", "Cup", "Hot drinks"},
            {"", "Coffee", "Cappuccino", "Cappuccino", "Y", "GST", "0.10", "Y", "0.90", "4.50", "#A1887F", "button_circle", "", "1", "N", "0", "0", "Cup", "Hot drinks"},
            {"", "Coffee", "Caffe latte", "Latte", "Y", "GST", "0.10", "Y", "0.90", "4.50", "#BCAAA4", "button_circle", "", "1", "N", "0", "0", "Cup", "Hot drinks"},
            {"", "Coffee", "Long black", "Long black", "Y", "GST", "0.10", "Y", "0.70", "4.00", "#5D4037", "button_circle", "", "1", "N", "0", "0", "Cup", "Hot drinks"},
            {"", "Coffee", "Espresso", "Espresso", "Y", "GST", "0.10", "Y", "0.60", "3.50", "#3E2723", "button_circle", "", "1", "N", "0", "0", "Cup", "Hot drinks"},
            {"", "Tea", "Hot chocolate", "Hot choc", "Y", "GST", "0.10", "Y", "1.00", "4.50", "#6D4C41", "button_rounded", "", "1", "N", "0", "0", "Cup", "Hot drinks"},
            {"", "Tea", "English breakfast tea", "Tea", "Y", "GST", "0.10", "Y", "0.40", "4.00", "#C62828", "button_rounded", "", "1", "N", "0", "0", "Pot", "Hot drinks"},
            {"", "Tea", "Green tea", "Green tea", "Y", "GST", "0.10", "Y", "0.40", "4.00", "#558B2F", "button_rounded", "", "1", "N", "0", "0", "Pot", "Hot drinks"},
            {"", "Cold drinks", "Iced coffee", "Iced coffee", "Y", "GST", "0.10", "Y", "1.50", "6.00", "#4E342E", "button_square", "", "1", "N", "0", "0", "Glass", "Cold drinks"},
            {"", "Cold drinks", "Orange juice", "OJ", "Y", "GST", "0.10", "Y", "1.80", "5.00", "#EF6C00", "button_square", "", "1", "Y", "10", "24", "Bottle", "Cold drinks"},
            {"", "Cold drinks", "Sparkling water", "Sparkling", "Y", "GST", "0.10", "Y", "1.20", "3.50", "#0277BD", "button_square", "", "1", "Y", "10", "24", "Bottle", "Cold drinks"},
            {"", "Food", "Butter croissant", "Croissant", "N", "GST", "0.10", "Y", "1.50", "4.50", "#F9A825", "button_diamond", "", "1", "Y", "6", "12", "Each", "Food"},
            {"", "Food", "Banana bread", "Banana bread", "N", "GST", "0.10", "Y", "1.60", "5.00", "#FBC02D", "button_diamond", "", "1", "Y", "6", "12", "Slice", "Food"},
            {"", "Food", "Blueberry muffin", "Muffin", "N", "GST", "0.10", "Y", "1.40", "4.50", "#5E35B1", "button_diamond", "", "1", "Y", "6", "12", "Each", "Food"},
            {"", "Food", "Ham and cheese toastie", "Toastie", "Y", "GST", "0.10", "Y", "3.00", "9.50", "#FF8F00", "button_diamond", "", "2", "N", "0", "0", "Each", "Food"}};

    private static DatabaseBackupHelper instance;
    private final Context context;

    private DatabaseBackupHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        DB_BACKUP_FOLDER_ROOT = (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : context.getFilesDir()).getPath();
    }

    /** The helper of the running application; a new application gets a new helper. */
    public static synchronized DatabaseBackupHelper getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new DatabaseBackupHelper(applicationContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // products
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_3 + " (" + ID + "desc TEXT, short_desc TEXT, "
                + "department_id INTEGER, menu_category_ID INTEGER, tax_id INTEGER, unit_of_measure_id INTEGER, "
                + "image TEXT DEFAULT '', colour TEXT DEFAULT '', barcode TEXT DEFAULT '', taxable INTEGER DEFAULT 1, track_stock INTEGER DEFAULT 0, "
                + "qty_increment_flg INTEGER DEFAULT 1, price NUMERIC DEFAULT 0, cost NUMERIC DEFAULT 0, "
                + "loyalty_points NUMERIC DEFAULT 0, reorder_lvl NUMERIC DEFAULT 0, opening_balance NUMERIC DEFAULT 0, "
                + "position INTEGER DEFAULT 0, parent INTEGER DEFAULT 0)");
        // orders
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_6 + " (" + ID + "status_id INTEGER DEFAULT 1, "
                + "table_id INTEGER DEFAULT 0, customer_id INTEGER DEFAULT 0, open_activity_date TEXT" + NOW + ", "
                + "close_activity_date TEXT, tendered NUMERIC DEFAULT 0, total_price NUMERIC DEFAULT 0, "
                + "total_tax NUMERIC DEFAULT 0, ext_cost NUMERIC DEFAULT 0, order_discount NUMERIC DEFAULT 0, "
                + "order_surcharge NUMERIC DEFAULT 0, order_total_points NUMERIC DEFAULT 0)");
        // order items
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_8 + " (" + ID + "order_id INTEGER, product_id INTEGER, "
                + "desc TEXT, price NUMERIC DEFAULT 0, quantity NUMERIC DEFAULT 1, cost NUMERIC DEFAULT 0, "
                + "taxable INTEGER DEFAULT 1, flg_tax_incl INTEGER DEFAULT 0, tax_rate NUMERIC DEFAULT 0, "
                + "discount_rate NUMERIC DEFAULT 0, surcharge_rate NUMERIC DEFAULT 0, loyalty_points NUMERIC DEFAULT 0)");
        // departments
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_15 + " (" + ID + "desc TEXT)");
        // tax rates
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_18 + " (" + ID + "desc TEXT, "
                + "tax_rate NUMERIC DEFAULT 0, flg_tax_incl INTEGER DEFAULT 0)");
        // transactions
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_24 + " (" + ID + "activity_date TEXT" + NOW + ", "
                + "type_id INTEGER, reference_id INTEGER, reference TEXT)");
        // transaction details: the journal entries of a transaction
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_26 + " (" + ID + "transaction_id INTEGER, "
                + "account_id INTEGER, is_left INTEGER, amount NUMERIC DEFAULT 0)");
        // accounts
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_28 + " (" + ID + "desc TEXT, type_id INTEGER, balance NUMERIC DEFAULT 0)");
        // activity log
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_30 + " (" + ID + "activity_date TEXT" + NOW + ", desc TEXT)");
        // customers
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_35 + " (" + ID + "display_name TEXT, primary_email TEXT, "
                + "primary_ph TEXT, primary_addr TEXT, birthdate INTEGER, barcode TEXT, lookup_id TEXT, "
                + "loyalty_points NUMERIC DEFAULT 0, discount_rate NUMERIC DEFAULT 0, credit_limit NUMERIC DEFAULT 0, "
                + "balance NUMERIC DEFAULT 0, customer_notes TEXT, favourites TEXT)");
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_37 + " (" + ID + "desc TEXT)");
        // drawer reconciliations
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_41 + " (" + ID + "transaction_id INTEGER, desc TEXT, "
                + "shift_open_amount NUMERIC DEFAULT 0, shift_total_sales NUMERIC DEFAULT 0, "
                + "shift_cash_payment NUMERIC DEFAULT 0, shift_card_payment NUMERIC DEFAULT 0, "
                + "shift_sales_on_account NUMERIC DEFAULT 0, shift_account_payment NUMERIC DEFAULT 0, "
                + "shift_end_balance NUMERIC DEFAULT 0, shift_adjustment_amount NUMERIC DEFAULT 0)");
        // service tables
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_42 + " (" + ID + "desc TEXT, table_nbr TEXT, "
                + "table_floor TEXT, table_seats INTEGER, table_in_out INTEGER DEFAULT 1)");
        // menu categories
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_44 + " (" + ID + "desc TEXT)");
        // inventory movements
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_47 + " (" + ID + "activity_date TEXT" + NOW + ", "
                + "type_id INTEGER, product_id INTEGER, desc TEXT, quantity NUMERIC DEFAULT 0, "
                + "tax_amount NUMERIC DEFAULT 0, cost NUMERIC DEFAULT 0, reference TEXT)");
        // names of the transaction types, joined in by the provider's journal listing
        db.execSQL("CREATE TABLE transaction_types (" + ID + "desc TEXT)");
        db.execSQL("CREATE TABLE account_types (" + ID + "desc TEXT)");
        // units of measure
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_51 + " (" + ID + "desc TEXT)");
        insertReferenceData(db);
    }

    /**
     * The rows the screens take as given: the account types, the accounts that sales, drawer
     * checks and stock movements post to (1 cash, 2 card, 5 tax, 6 sales, 8 adjustments, 9 cost
     * of sales, 10 stock, 11 customer accounts) and the transaction types (1 sale, 2 drawer check,
     * 4 purchase, 5 stocktake).
     */
    private static void insertReferenceData(SQLiteDatabase db) {
        String[] accountTypes = {"Asset", "Liability", "Income", "Expense", "Equity"};
        for (int index = 0; index < accountTypes.length; index++) {
            insertRow(db, "account_types", index + 1, accountTypes[index], null);
        }
        String[][] accounts = {{"Cash", "1"}, {"Card", "1"}, {"Bank", "1"}, {"Accounts payable", "2"},
                {"Tax collected", "2"}, {"Sales", "3"}, {"Owner's equity", "5"}, {"Adjustments", "4"},
                {"Cost of sales", "4"}, {"Stock on hand", "1"}, {"Customer accounts", "1"}};
        for (int index = 0; index < accounts.length; index++) {
            insertRow(db, DataProvider.TABLE_28, index + 1, accounts[index][0], accounts[index][1]);
        }
        String[] transactionTypes = {"Sale", "Drawer check", "Payment", "Purchase", "Stocktake"};
        for (int index = 0; index < transactionTypes.length; index++) {
            insertRow(db, "transaction_types", index + 1, transactionTypes[index], null);
        }
    }

    private static void insertRow(SQLiteDatabase db, String table, long id, String desc, String typeId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("desc", desc);
        if (typeId != null) {
            values.put("type_id", typeId);
        }
        db.insert(table, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static File backupFile() {
        return new File(new File(DB_BACKUP_FOLDER_ROOT, BACKUP_FOLDER), DATABASE_NAME);
    }

    /** Copies the database file to superfastpos_backups/superfastpos.db under DB_BACKUP_FOLDER_ROOT. */
    public static synchronized boolean backup() {
        DatabaseBackupHelper helper = getInstance(App.context);
        File target = backupFile();
        target.getParentFile().mkdirs();
        // Closing writes everything still in the journal into the database file.
        helper.close();
        try {
            copy(new FileInputStream(helper.context.getDatabasePath(DATABASE_NAME)), target);
            return true;
        } catch (IOException e) {
            message = e.toString();
            return false;
        }
    }

    /** Replaces the database with a copy of the given backup file. */
    public static boolean restore(File source) {
        try {
            return restore(new FileInputStream(source));
        } catch (IOException e) {
            message = e.toString();
            return false;
        }
    }

    /** Replaces the database with a copy of the chosen backup document. */
    public static boolean restore(DocumentFile source) {
        try {
            return restore(App.context.getContentResolver().openInputStream(source.getUri()));
        } catch (IOException e) {
            message = e.toString();
            return false;
        }
    }

    private static synchronized boolean restore(InputStream source) throws IOException {
        DatabaseBackupHelper helper = getInstance(App.context);
        helper.close();
        File database = helper.context.getDatabasePath(DATABASE_NAME);
        new File(database.getPath() + "-wal").delete();
        new File(database.getPath() + "-shm").delete();
        new File(database.getPath() + "-journal").delete();
        copy(source, database);
        return true;
    }

    /** Closes the input also when the target can't be opened. */
    private static void copy(InputStream in, File target) throws IOException {
        try (in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    /** Deletes every row of every table and puts back the accounts and types the screens need. */
    public static synchronized boolean reset() {
        SQLiteDatabase db = getInstance(App.context).getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null);
            while (tables.moveToNext()) {
                db.delete("\"" + tables.getString(0) + "\"", null, null);
            }
            tables.close();
            db.delete("sqlite_sequence", null, null);
            insertReferenceData(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyMenuChanged();
        return true;
    }

    private static void notifyMenuChanged() {
        for (Uri uri : new Uri[]{DataProvider.itemUri, DataProvider.collectionUri, DataProvider.accountUri,
                DataProvider.ledgerUri, DataProvider.categoryUri, DataProvider.exchangeUri}) {
            App.context.getContentResolver().notifyChange(uri, null);
        }
    }

    /** Adds the sample cafe menu to what the database holds. */
    public static void loadSampleMenu() {
        for (String[] row : SAMPLE_MENU) {
            HashMap<Integer, String> map = new HashMap<>();
            for (int index = 0; index < row.length; index++) {
                map.put(index + 1, row[index]);
            }
            try {
                save(map);
            } catch (IOException e) {
                // message holds what went wrong; the other rows are still loaded
            }
        }
        notifyMenuChanged();
    }

    /**
     * Saves one menu row, its values keyed by their column number (1 to 19, as in MENU_COLUMNS):
     * the department, tax rate, unit and menu category are found by name or added, then the
     * product is updated when its ID is on file, added otherwise.
     */
    public static synchronized void save(HashMap map) throws IOException {
        SQLiteDatabase db = getInstance(App.context).getWritableDatabase();
        ContentValues tax = new ContentValues();
        tax.put("tax_rate", number(map, 7));
        tax.put("flg_tax_incl", yes(map, 8));
        ContentValues product = new ContentValues();
        product.put("department_id", findOrAdd(db, DataProvider.TABLE_15, text(map, 2), null));
        product.put("desc", text(map, 3));
        product.put("short_desc", text(map, 4));
        product.put("taxable", yes(map, 5));
        product.put("tax_id", findOrAdd(db, DataProvider.TABLE_18, text(map, 6), tax));
        product.put("cost", number(map, 9));
        product.put("price", number(map, 10));
        product.put("colour", text(map, 11));
        product.put("image", text(map, 12));
        product.put("barcode", text(map, 13));
        product.put("loyalty_points", number(map, 14));
        product.put("track_stock", yes(map, 15));
        product.put("reorder_lvl", number(map, 16));
        product.put("opening_balance", number(map, 17));
        product.put("unit_of_measure_id", findOrAdd(db, DataProvider.TABLE_51, text(map, 18), null));
        product.put("menu_category_ID", findOrAdd(db, DataProvider.TABLE_44, text(map, 19), null));
        String id = text(map, 1);
        if (id.length() > 0 && db.update(DataProvider.TABLE_3, product, "_id=?", new String[]{id}) > 0) {
            return;
        }
        if (id.length() > 0) {
            product.put("_id", id);
        }
        Cursor last = db.rawQuery("SELECT IFNULL(MAX(position), 0) + 1 FROM " + DataProvider.TABLE_3, null);
        last.moveToFirst();
        product.put("position", last.getLong(0));
        last.close();
        if (db.insert(DataProvider.TABLE_3, null, product) == -1) {
            message = "Could not save " + text(map, 3);
            throw new IOException(message);
        }
    }

    private static String text(Map map, int column) {
        Object value = map.get(column);
        return value == null ? "" : value.toString().trim();
    }

    private static String number(Map map, int column) {
        String value = text(map, column);
        return value.length() == 0 ? "0" : new BigDecimal(value).toPlainString();
    }

    private static int yes(Map map, int column) {
        return text(map, column).equalsIgnoreCase("Y") ? 1 : 0;
    }

    /** The id of the row with this desc, added with the given values when there is none; 0 for no name. */
    private static long findOrAdd(SQLiteDatabase db, String table, String desc, ContentValues values) {
        if (desc.length() == 0) {
            return 0;
        }
        Cursor cursor = db.query(table, new String[]{"_id"}, "desc=?", new String[]{desc}, null, null, "_id");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put("desc", desc);
        return db.insert(table, null, row);
    }

    /**
     * Writes the menu, one product a line under the MENU_COLUMNS header, to superfastpos_menu.csv
     * in the given folder. The result holds the file's path under key 1.
     */
    public static HashMap<Integer, String> exportMenu(File folder) throws IOException {
        SQLiteDatabase db = getInstance(App.context).getReadableDatabase();
        File file = new File(folder, MENU_FILE);
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        Cursor cursor = db.rawQuery("SELECT p._id, d.desc, p.desc, p.short_desc, p.taxable, t.desc, t.tax_rate, "
                + "t.flg_tax_incl, p.cost, p.price, p.colour, p.image, p.barcode, p.loyalty_points, p.track_stock, "
                + "p.reorder_lvl, p.opening_balance, u.desc, c.desc FROM " + DataProvider.TABLE_3 + " p"
                + " LEFT JOIN " + DataProvider.TABLE_15 + " d ON d._id=p.department_id"
                + " LEFT JOIN " + DataProvider.TABLE_18 + " t ON t._id=p.tax_id"
                + " LEFT JOIN " + DataProvider.TABLE_51 + " u ON u._id=p.unit_of_measure_id"
                + " LEFT JOIN " + DataProvider.TABLE_44 + " c ON c._id=p.menu_category_ID ORDER BY p.position", null);
        try {
            writer.write(CsvReader.join(MENU_COLUMNS, ","));
            while (cursor.moveToNext()) {
                String[] row = new String[MENU_COLUMNS.length];
                for (int index = 0; index < row.length; index++) {
                    row[index] = cursor.isNull(index) ? "" : cursor.getString(index);
                }
                for (int flag : new int[]{4, 7, 14}) {
                    row[flag] = "1".equals(row[flag]) ? "Y" : "N";
                }
                writer.write(CsvReader.join(row, ","));
            }
        } finally {
            cursor.close();
            writer.close();
        }
        HashMap<Integer, String> results = new HashMap<>();
        results.put(1, file.getPath());
        return results;
    }

    /**
     * Reads the menu file under key 1 and saves each line. The result holds the count of products
     * saved under key 1 and, when the header or any line is refused, the reasons under key 0.
     */
    public static HashMap<Integer, String> importMenu(Map<Integer, DocumentFile> params) throws IOException {
        HashMap<Integer, String> results = new HashMap<>();
        ArrayList<FormField> columns = new ArrayList<>();
        for (int index = 0; index < MENU_COLUMNS.length; index++) {
            boolean number = index == 0 || index == 6 || (index >= 8 && index <= 9) || index == 13 || index == 15 || index == 16;
            boolean optional = index == 0 || index >= 10;
            boolean flag = index == 4 || index == 7 || index == 14;
            columns.add(flag ? new FormField(index + 1, MENU_COLUMNS[index], FieldType.TEXT, optional, "Y|N")
                    : new FormField(index + 1, MENU_COLUMNS[index], number ? FieldType.NUMBER : FieldType.TEXT, optional));
        }
        CsvReader reader = new CsvReader(params.get(1).getUri(), columns, ",");
        String header = reader.validateHeader();
        if (!reader.valid) {
            reader.close();
            results.put(0, header);
            return results;
        }
        StringBuilder errors = new StringBuilder();
        int saved = 0;
        try {
            String[] record;
            while ((record = reader.readRecord()) != null) {
                String error = reader.validateRecord(record);
                if (error.length() == 0) {
                    HashMap<Integer, String> map = new HashMap<>();
                    for (int index = 0; index < record.length; index++) {
                        map.put(index + 1, record[index]);
                    }
                    try {
                        save(map);
                        saved++;
                        continue;
                    } catch (IOException e) {
                        error = message;
                    }
                }
                errors.append("Line ").append(reader.lineNumber).append(": ").append(error).append('\n');
            }
        } finally {
            reader.close();
        }
        notifyMenuChanged();
        results.put(1, saved + " products imported");
        if (errors.length() > 0) {
            results.put(0, errors.toString());
        }
        return results;
    }
}
