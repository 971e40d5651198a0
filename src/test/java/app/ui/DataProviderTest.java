package app.ui;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataProvider over the schema of DatabaseBackupHelper, queried the way the screens query it. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private final List<String> failed = new ArrayList<>();

    private void q(String label, Uri uri, String[] projection, String selection) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, selection, null, null);
        if (cursor == null) {
            failed.add(label);
        } else {
            cursor.close();
        }
    }

    @Test
    public void everyUriTheScreensUseAnswersTheirQueries() {
        Uri[] tables = {DataProvider.accountUri, DataProvider.ledgerUri, DataProvider.itemUri, DataProvider.detailUri,
                DataProvider.transactionUri, DataProvider.categoryUri, DataProvider.tagUri, DataProvider.budgetUri,
                DataProvider.goalUri, DataProvider.tagMapUri, DataProvider.photoUri, DataProvider.recurringUri,
                DataProvider.reportUri, DataProvider.exchangeUri, DataProvider.summaryUri};
        for (int index = 0; index < tables.length; index++) {
            q("table " + index, tables[index], null, null);
            q("table " + index + "/1", Uri.withAppendedPath(tables[index], "1"), null, null);
        }
        Uri[] joins = {DataProvider.collectionUri, DataProvider.balanceUri, DataProvider.historyUri,
                DataProvider.settingsUri, DataProvider.noteUri};
        for (int index = 0; index < joins.length; index++) {
            q("join " + index, joins[index], null, null);
        }
        q("reminder/0", Uri.withAppendedPath(DataProvider.reminderUri, "0"), null, null);
        q("detail/1/order_items", Uri.withAppendedPath(DataProvider.detailUri, "1/order_items"), null, null);
        String sqlMult = "quantity*price";
        String disc = sqlMult + " * discount_rate";
        String after = "(" + sqlMult + "-" + disc + ")";
        String sur = "(" + after + " * surcharge_rate)";
        String tot = "(" + sur + " + " + after + ")";
        String xt = " CASE WHEN taxable=0 THEN 0 ELSE CASE WHEN flg_tax_incl=0 THEN " + tot + "*tax_rate ELSE " + tot + "-" + tot + "/(1+tax_rate) END END ";
        String t = "CASE WHEN flg_tax_incl=0 THEN " + tot + "+" + xt + " ELSE " + tot + " END ";
        Uri D = DataProvider.detailUri, T = DataProvider.transactionUri;
        q("items", T, new String[]{"_id","order_id","product_id","desc","price","quantity","taxable","flg_tax_incl","tax_rate","discount_rate", sqlMult+" AS ext_price", sur+" AS surcharge", xt+" AS item_total_tax", t+"AS item_total_total","surcharge_rate","quantity*cost AS item_total_cost","quantity*loyalty_points AS ext_loyalty_points"}, "order_id=?");
        q("totals", DataProvider.historyUri, new String[]{"SUM( "+sqlMult+" ) AS ext_price"," SUM( "+disc+" ) AS order_discount","SUM( "+sur+" ) AS order_surcharge","SUM( "+xt+") AS order_total_tax","SUM( "+t+") AS order_total_total","SUM( quantity*cost ) AS ext_cost","SUM( quantity*loyalty_points ) AS order_total_points","tendered"}, "order_id=?");
        q("lastorder", D, new String[]{"MAX( _id) as order_last_id"}, null);
        q("orderhead", D, new String[]{"status_id","table_id","table_nbr","customer_id","display_name","primary_email","credit_limit - balance AS AVAIL_CREDIT "}, "_id=?");
        q("itemcount", Uri.withAppendedPath(D, "1/order_items"), new String[]{"count(_id) AS itemcount"}, " 1=1) GROUP BY (order_id");
        q("custpts", DataProvider.photoUri, new String[]{"loyalty_points"}, "_id=?");
        q("custbal", Uri.withAppendedPath(DataProvider.photoUri, "1"), new String[]{"balance"}, null);
        q("custall", Uri.withAppendedPath(DataProvider.photoUri, "1"), new String[]{"_id","display_name","primary_email","primary_ph","primary_addr","birthdate","barcode","lookup_id","loyalty_points","discount_rate","credit_limit","balance","customer_notes","favourites"}, null);
        q("print", Uri.withAppendedPath(D, "1"), new String[]{"_id","status_id","table_floor","table_nbr","desc","table_in_out","tendered","total_tax","total_price","order_discount","order_surcharge","display_name","primary_email","primary_addr","loyalty_points"}, null);
        q("orderlist", D, new String[]{"_id", "Datetime(open_activity_date,'localtime') AS open_activity_date","display_name","table_id","table_nbr","desc","table_in_out","table_floor","total_price","_id AS EMAIL_RCPT ","status_id","customer_id","primary_email","primary_addr","discount_rate","balance","credit_limit-balance-total_price AS AVAIL_CREDIT"}, "_id LIKE ? AND status_id= ?  OR table_nbr LIKE ? AND status_id= ?  OR desc LIKE ? AND status_id= ?  OR display_name LIKE ? AND status_id= ? ");
        q("custdel", Uri.parse(D + "/"), new String[]{"customer_id"}, "customer_id=?");
        q("daily0", DataProvider.balanceUri, new String[]{"rowid AS _id","strftime('%Y',close_activity_date,'localtime') AS interval","COUNT(*) AS order_total_trans","SUM(ext_cost) AS ext_cost","SUM(order_discount) AS order_total_discount","SUM(order_surcharge) AS order_total_surcharge","SUM(total_tax) AS order_total_tax","SUM(total_price) AS order_total_total","SUM(total_price-ext_cost) AS order_total_margin","Datetime(close_activity_date,'localtime') AS order_total_date","AVG(strftime('%s',close_activity_date) - strftime('%s',open_activity_date)) AS order_duration"}, "strftime('%s',close_activity_date,'localtime')>=? AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY (interval ");
        q("log", DataProvider.tagMapUri, new String[]{"_id","desc","Datetime(activity_date,'localtime') AS activity_date"}, "strftime('%s',activity_date,'localtime')>=? AND strftime('%s',activity_date,'localtime')<=?");
        q("lastrec", DataProvider.tagUri, new String[]{"MAX(_id) AS ID", "Datetime(activity_date,'localtime') as lasttime"}, "type_id=?");
        q("goals", DataProvider.goalUri, null, "_id=? OR _id=? OR _id=?");
        q("recon", Uri.withAppendedPath(DataProvider.reminderUri, "0"), new String[]{"type", "account", "opening", "amountin as totalin", "amountout as totalout", "opening+amountin-amountout as balance"}, " (account=? OR account=? OR account=?) AND type=? ");
        q("purge-o", D, new String[]{"_id","Datetime(close_activity_date,'localtime') AS activity_date"}, "strftime('%s',close_activity_date,'localtime')<?");
        q("purge-t", DataProvider.tagUri, new String[]{"_id","Datetime(activity_date,'localtime') AS activity_date"}, "strftime('%s',activity_date,'localtime')<?");
        q("purge-i", DataProvider.reportUri, new String[]{"_id","Datetime(activity_date,'localtime') AS activity_date"}, "strftime('%s',activity_date,'localtime')<?");
        q("taxprod", DataProvider.itemUri, new String[]{"_id"}, "products.tax_id=?");
        q("prod1", Uri.withAppendedPath(DataProvider.itemUri, "1"), new String[]{"_id","desc","short_desc","department_id","tax_id","taxable","image","colour","barcode","loyalty_points","cost","price","track_stock","menu_category_ID","unit_of_measure_id","reorder_lvl","opening_balance","qty_increment_flg"}, null);
        q("sum1", Uri.withAppendedPath(DataProvider.summaryUri, "1"), new String[]{"balance"}, null);
        q("inv", DataProvider.summaryUri, new String[]{"_id", "desc", "opening_balance", "purchased", "sold", "reorder_lvl", "balance", "cost", "avg_cost", "tax_paid", "price"}, null);
        q("ptot0", DataProvider.historyUri, new String[]{"order_items.rowid AS _id", "desc", "strftime('%Y',close_activity_date,'localtime') AS interval", "SUM(quantity) AS product_total_qty", "SUM( " + t + ") AS product_total_price", "Datetime(close_activity_date,'localtime') AS order_total_date", "SUM(" + t + "-quantity*cost) AS margin", "SUM(quantity*cost) AS order_total_cost"}, "strftime('%s',close_activity_date,'localtime')>=? AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY (DESC), (interval ");
        q("ptot1", DataProvider.historyUri, new String[]{"order_items.rowid AS _id", "desc", "SUM(" + t + "-quantity*order_items.cost) AS margin"}, "strftime('%s',close_activity_date,'localtime')>=? AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY (desc ");
        q("shift", DataProvider.noteUri, new String[]{"t.rowid AS _id","ad.shift_open_amount as shift_open_amount","ad.shift_cash_payment as shift_cash_payment","ad.shift_card_payment as shift_card_payment","ad.shift_sales_on_account as shift_sales_on_account","ad.shift_account_payment as shift_account_payment","ad.shift_total_sales as shift_total_sales","ad.shift_end_balance as shift_end_balance","amount AS amount","Datetime(t.activity_date,'localtime') AS activity_date"}, "strftime('%s',activity_date,'localtime')>=? AND strftime('%s',activity_date,'localtime')<=? AND td.account_id=? AND t.type_id=?");
        q("trans", DataProvider.noteUri, new String[]{"t._id as _id", "tt.desc as typedesc", "t.reference as tref", "t.reference_id as trefid",  "ad.DESC as note", "Datetime(t.activity_date,'localtime') AS activitydate", "a.desc as acc", "at.desc as acctype", "case when is_left = 1 then td.amount else 0 end as DR ", "case when is_left = 0 then td.amount else 0 end as CR "}, "strftime('%s',activitydate,'localtime')>=? AND strftime('%s',activitydate,'localtime')<=?");
        String it = " CASE WHEN order_items.taxable=0 THEN 0 ELSE CASE WHEN flg_tax_incl=0 THEN (quantity*order_items.price-quantity*order_items.price * order_items.discount_rate)*tax_rate ELSE 0 END END ";
        q("rep0", DataProvider.settingsUri, new String[]{"order_items.rowid AS _id", "CASE WHEN customers.display_name IS NULL THEN 'x' ELSE display_name END as customer ", "SUM(quantity) AS quantity", "SUM(" + it + ") AS amount", "Datetime(close_activity_date,'localtime') AS order_total_date", "SUM(quantity*order_items.cost) AS order_total_cost", "surcharge_rate"}, "strftime('%s',close_activity_date,'localtime')>=? AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY (customer ");
        q("sales0", DataProvider.settingsUri, new String[]{"order_items.rowid AS _id", "CASE WHEN departments.desc IS NULL OR departments.desc='' THEN 'MISC' ELSE departments.desc END  as department ", "SUM(quantity) AS quantity", "SUM(" + it + ") AS amount", "Datetime(close_activity_date,'localtime') AS order_total_date"}, "strftime('%s',close_activity_date,'localtime')>=? AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY (department ");
        q("coll", DataProvider.collectionUri, new String[]{"_id", "desc", "cost", "short_desc", "image", "colour", "taxable", "price", "position", "parent", "flg_tax_incl", "tax_rate", "loyalty_points", "balance", "reorder_lvl", "track_stock", "qty_increment_flg", "menu_category"}, "menu_category LIKE ?");
        q("collcount", DataProvider.collectionUri, new String[]{"COUNT(products._id) as nbr "}, "menu_category LIKE ?");
        q("cats", DataProvider.ledgerUri, new String[]{"_id","desc"}, null);
        q("catprod", DataProvider.itemUri, new String[]{"_id"}, "menu_category_ID=?");
        q("tables", DataProvider.recurringUri, new String[]{"_id","desc","table_nbr","table_floor","table_seats","table_in_out"}, null);
        q("taxes", DataProvider.categoryUri, new String[]{"_id","desc","tax_rate","flg_tax_incl"}, null);
        q("units", DataProvider.exchangeUri, new String[]{"_id","desc"}, null);
        assertEquals(new ArrayList<String>(), failed);
    }
}
