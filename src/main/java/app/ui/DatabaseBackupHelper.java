package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite database and makes its tables; DataProvider reads and writes them.
 */
public class DatabaseBackupHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "superfastpos.db";
    private static final int DATABASE_VERSION = 1;
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String NOW = " DEFAULT (strftime('%Y-%m-%d %H:%M:%f','now'))";

    private static DatabaseBackupHelper instance;

    private DatabaseBackupHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseBackupHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseBackupHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // products
        db.execSQL("CREATE TABLE " + DataProvider.TABLE_3 + " (" + ID + "desc TEXT, short_desc TEXT, "
                + "department_id INTEGER, menu_category_ID INTEGER, tax_id INTEGER, unit_of_measure_id INTEGER, "
                + "image TEXT, colour TEXT, barcode TEXT, taxable INTEGER DEFAULT 1, track_stock INTEGER DEFAULT 0, "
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
}
