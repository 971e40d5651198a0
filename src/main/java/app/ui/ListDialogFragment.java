/*
 * Shows the items and running totals of one order kept in a content provider, and carries that
 * order from creation to close: table and customer, discount and surcharge rates, payment ledger
 * rows, printed receipts and kitchen tickets, and a PDF receipt offered through a send chooser.
 * orderId picks the order, and the item loader's query captures it, so switching orders means
 * rebuilding that loader. Each finished item load fills the list, copies the order's status, table
 * and customer into public static fields, then rebuilds the totals loader. The totals loader's
 * sums fill the totals panel and are written back to the order row, which printing later reads.
 * The save, table, customer and delete methods act only while orderOpen is true, and onAttach must
 * store the activity before the views or any writes use it.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ListDialogFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Holds the class name at first; onAttach replaces it with the localized tab title.
     */
    String tabTitle = ListDialogFragment.class.getSimpleName();

    /**
     * The current order's id, kept as a string because it is passed straight into selection
     * arguments and URI paths. "0" means no order is chosen yet, and onResume then falls back to
     * the highest order id. onSaveInstanceState and onCreate carry it across recreation.
     */
    public String orderId="0";
    /**
     * Static, so other classes read the same table number. It is refreshed from the order row on
     * each item load and by setTable, and createNewOrder resets it to an empty string.
     */
    public static String tableNumber="0";

    /**
     * Customer of the current order, where 0 means none. It is static and is read by closeOrder
     * for loyalty points, by saveCustomer for the write and by postPaymentEntries for credit
     * payments.
     */
    public static long customerId=0;
    public static String customerName="";
    public static String customerEmail="";
    /**
     * Filled from the SQL expression credit_limit - balance when an order with a customer is
     * loaded; createNewOrder resets it to zero.
     */
    public static BigDecimal availableCredit=BigDecimal.ZERO;

    private View rootView;
    private ListView orderItemList;
    private Button checkoutButton,clearButton,newOrderButton;
    public Button tableButton;
    SimpleCursorAdapter orderItemsAdapter;
    public boolean isLocked=false;
    private String orderNote="";
    /**
     * True while the loaded order's status_id is above 0. updateTitleBar sets it, and the write
     * methods check it before touching the provider.
     */
    public boolean orderOpen=false;
    private int itemCount=0;
    /**
     * These totals are decimal strings filled by the totals loader, with "0" standing in for a
     * NULL sum. They are written back to the order row after every totals load.
     */
    protected String totalTotal = "0";
    String extCost = "0";
    protected String totalTax = "0";
    protected String orderDiscount="0";
    String orderTotalPoints="0";
    protected String orderSurcharge="0";
    /**
     * Rebuilt in onResume together with the adapter. It receives both the list's touches and its
     * scroll-state changes, so the two listeners share one state.
     */
    ExpandablePanel touchHandler;

    private float touchStartX = Float.NaN;
    private float touchStartY=Float.NaN;
    /**
     * Stored in onAttach. It is used for content-resolver writes and for the themed inflater in
     * onCreateView, so it must be set before either runs.
     */
    Activity activity;

    /**
     * Loader ids. Each id picks one query in onCreateLoader and one branch in onLoadFinished.
     */
    private static final int ITEM_LOADER=0;
    private static final int ORDER_TOTALS_LOADER=1;

    /**
     * Below KitKat the PDF goes to the public Downloads folder and is shared by file URI. From
     * KitKat on it goes to the app's files directory and is shared through a FileProvider content
     * URI.
     */
    private final static boolean isLegacyStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

    // opens the picker screen, its result comes back with request code 4
    static void openPicker(ListDialogFragment fragment) {
        // startActivityForResult is called on the hosting activity, not on the fragment, so the
        // result with code 4 reaches the activity's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), TableServiceListActivity.class);
        fragment.getActivity().startActivityForResult(intent, 4);
    }

    /**
     * Runs the loader's query again on a new loader. restartLoader can leave the new query waiting
     * for good when the running one has finished in the background but not yet been delivered,
     * which the content observers' own reloads make likely, and the panel then keeps old totals.
     */
    void reloadLoader(int id) {
        // Destroying first makes initLoader create a fresh loader and call onCreateLoader again,
        // so the new query picks up the current orderId.
        getLoaderManager().destroyLoader(id);
        getLoaderManager().initLoader(id, null, this);
    }

    /**
     * Restores the order id and open flag saved by onSaveInstanceState. On a first start
     * savedInstanceState is null, and the field defaults "0" and false stay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.orderId=savedInstanceState.getString("orderId","0");
            this.orderOpen= savedInstanceState.getBoolean("isOrderOpen",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflatersetAdapter, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with a print-theme wrapper around the stored activity, so the
        // layout takes that theme's attributes. This relies on onAttach having already set the
        // activity.
        LayoutInflater lfp = inflatersetAdapter.cloneInContext(new ContextThemeWrapper(activity, R.style.PosPrintTheme));
        rootView = lfp.inflate(R.layout.orderitemsfragment, container, false);
        checkoutButton=(Button) rootView.findViewById(R.id.checkout);
        clearButton=(Button) rootView.findViewById(R.id.clear);
        newOrderButton=(Button) rootView.findViewById(R.id.newOrder);
        tableButton=(Button) rootView.findViewById(R.id.tableButton);


        // Set up the click listeners for the buttons
        newOrderButton.setOnClickListener(new ActionClickListener2(this));
        // The table button opens table handling through ToggleClickListener. Its text is set from
        // tableNumber after each item load and by setTable.
        tableButton.setOnClickListener(new ToggleClickListener(this));
        checkoutButton.setOnClickListener(new CheckoutClickListener2(this));

        clearButton=(Button) rootView.findViewById(R.id.clear);
        // The clear button voids the order through VoidOrderClickListener, which receives this
        // fragment to act on it.
        clearButton.setOnClickListener(new VoidOrderClickListener(this));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState){
        super.onSaveInstanceState(outState);
        // The keys must match the ones onCreate reads: "orderId" and "isOrderOpen".
        outState.putString("orderId", this.orderId);
        outState.putBoolean("isOrderOpen", this.orderOpen);
    }

    @Override
    public void onPause(){

        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        // With no order chosen, the newest order is shown instead. The query takes MAX(_id) over
        // all orders; for ids 1 to 12 orderId becomes "12". With no orders, MAX returns a NULL
        // row, the isNull check skips it, and orderId stays "0".
        if (orderId.contentEquals("0")) {
            String[] orderProjection={"MAX( _id) as order_last_id"};
            String orderWhere=null;
            String[] selectionArgs=null;

            Uri order_uri = Uri.parse(""+DataProvider.detailUri);
            Cursor order_cursor = getActivity().getContentResolver().query(order_uri, orderProjection, orderWhere , selectionArgs, null);
            if (order_cursor!=null && order_cursor.getCount()>0) {
                order_cursor.moveToFirst();
                if (!order_cursor.isNull(0)) {
                    this.orderId=order_cursor.getString(order_cursor.getColumnIndexOrThrow("order_last_id"));
                }
            }
            getLoaderManager().getLoader(ITEM_LOADER);
            // The loader is rebuilt rather than reused, so its query uses the order id just found.
            reloadLoader(ITEM_LOADER);
        }

        // The four cursor columns map in order onto the four row views; item_total_total is the
        // SQL alias built in onCreateLoader.
        String fromColumn[]={"desc","price","quantity","item_total_total"};
        int toView[] = {R.id.desc,R.id.price,R.id.quantity,R.id.total};

        // The adapter starts with no cursor, and the item loader swaps one in. Flags 0 means the
        // adapter does not requery by itself; refreshes come from the loaders.
        orderItemsAdapter = new SimpleCursorAdapter(getActivity(),R.layout.orderitemlistrow,null,fromColumn,toView,0);
        OrderItemViewBinder cursorbinder = new OrderItemViewBinder(this);
        orderItemsAdapter.setViewBinder(cursorbinder);

        orderItemList = (ListView) rootView.findViewById(R.id.orderitemList);
        // Single-choice mode lets one row be marked as selected at a time. ExpandablePanel reports
        // selections to SelectedIdsListener, which receives this fragment.
        orderItemList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        orderItemList.setAdapter(orderItemsAdapter);
        touchHandler = new ExpandablePanel(orderItemList, new SelectedIdsListener(this));
        orderItemList.setOnTouchListener(touchHandler);
        orderItemList.setOnScrollListener(new ScrollStateListener(touchHandler));
        // If a loader with this id already exists, as right after reloadLoader above, initLoader
        // keeps it and redelivers its last cursor to the new adapter. Otherwise it creates the
        // loader.
        getLoaderManager().initLoader(ITEM_LOADER, null, this);

    }


    //save discount and surcharge rates into db for this order
    public final void saveOrderRates(String tmpOrderId) {
        // Copies the register-wide discount rate, and the surcharge rate when surcharges are
        // enabled (otherwise "0"), onto every item row of the given order. Closed orders are left
        // untouched. A provider failure is only printed, and nothing on screen reports it.
        if (orderOpen) {
            ContentValues values = new ContentValues();
            final String surcharge_rate=RegisterActivity.surchargeEnabled?RegisterActivity.surchargeRate.toString():"0";

            values.put("discount_rate", RegisterActivity.discountRate.toString());
            // Both rates are written per item row, because the loader SQL multiplies each row's
            // own discount_rate and surcharge_rate.
            values.put("surcharge_rate", surcharge_rate);

            Uri order_uri = Uri.parse("" + DataProvider.transactionUri);
            String orderWhere = "order_id=?";
            String orderSelectionArgs[] = {tmpOrderId};
            try {
                activity.getContentResolver().update(order_uri, values, orderWhere, orderSelectionArgs);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //save discount info into db for this order item
    public final void saveItemDiscount(String tmpOrderId, String orderItemId, String discount_rate) {
        // Sets the discount rate of a single item row, matched by both order id and item id. This
        // is done only while the order is open, and failures are printed and swallowed.
        if (orderOpen) {
            ContentValues values = new ContentValues();
            values.put("discount_rate", discount_rate);
            Uri order_uri = Uri.parse("" + DataProvider.transactionUri);
            String orderWhere = "order_id=? AND _id=?";
            String orderSelectionArgs[] = {tmpOrderId, orderItemId};
            try {
                activity.getContentResolver().update(order_uri, values, orderWhere, orderSelectionArgs);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //save surcharge info into db for this order
    public final void saveItemSurcharge(String tmpOrderId) {
        // Like saveOrderRates, but it writes only surcharge_rate, so per-item discount rates set
        // by saveItemDiscount stay as they are.
        if (orderOpen) {
            ContentValues values = new ContentValues();

            final String surcharge_rate=RegisterActivity.surchargeEnabled?RegisterActivity.surchargeRate.toString():"0";
            values.put("surcharge_rate", surcharge_rate);
            Uri order_uri = Uri.parse("" + DataProvider.transactionUri);
            String orderWhere = "order_id=?";

            String orderSelectionArgs[] = {tmpOrderId};
            try {
                activity.getContentResolver().update(order_uri, values, orderWhere, orderSelectionArgs);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets orderOpen as a side effect, so every caller that passes a status also changes the flag
     * the write methods check.
     */
    public final void updateTitleBar(boolean orderO) {
        this.orderOpen=orderO;
        // On screens 400dp wide or narrower the title is hidden and the options menu is rebuilt.
        // On wider screens the title shows the order id.
        if (RegisterActivity.screenWidthDp<=400) {
            RegisterActivity.actionBar.setDisplayShowTitleEnabled(false);
            activity.invalidateOptionsMenu();
        }
        else {
            RegisterActivity.actionBar.setDisplayShowTitleEnabled(true);
            // Looks up the platform's action-bar title view by resource name. When the lookup
            // gives 0, or the view is not found, only the title text is set and the styling below
            // is skipped.
            int resId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            RegisterActivity.actionBar.setTitle(getResources().getString(R.string.order) + ": " + orderId);
            if (resId > 0) {
                TextView title = (TextView) getActivity().findViewById(resId);
                if (title!=null) {
                    // Both states get the same framed background; only the text colour and the
                    // strike-through differ.
                    title.setBackgroundResource(android.R.drawable.editbox_dropdown_dark_frame);
                    if (orderO) {
                        title.setTextColor(getResources().getColor(R.color.dradetro_green));
                        // Clearing the strike-through flag removes a strike-through set while the
                        // order was closed.
                        title.setPaintFlags(title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    else {
                        title.setTextColor(getResources().getColor(R.color.white));
                        // A closed order shows its title in white with a strike-through, and the
                        // open branch above clears that strike-through again.
                        title.setPaintFlags(title.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }
        }
    }



    /**
     * The activity is stored here because onCreateView and the provider writes use it, and
     * onAttach runs before both.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        tabTitle=getResources().getString(R.string.OrderItems);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Builds either the item query or the totals query for the current orderId. Any other id
     * returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        String[] columns=null;
        String orderWhere = "order_id=?";
        // The order id is captured here when the loader is created. A changed orderId therefore
        // only takes effect on a new loader (reloadLoader), because initLoader would keep the old
        // query.
        String[] selectionArgs={this.orderId};
        // Per-item money is built as nested SQL. For quantity 2, price 5.00, discount_rate 0.1 and
        // surcharge_rate 0.05: ext 10.00, discount 1.00, after discount 9.00, surcharge 0.45,
        // after surcharge 9.45.
        final String sqlMult = "quantity*price";
        final String sqlDiscount=sqlMult+" * discount_rate";
        final String sqlTotalAfterDiscount="("+sqlMult+"-"+sqlDiscount+")";
        final String sqlSurcharge="("+sqlTotalAfterDiscount+" * surcharge_rate)";
        final String sqlTotalAfterSurcharge="("+sqlSurcharge+" + "+sqlTotalAfterDiscount+")";
        // Tax is 0 for rows that are not taxable. For tax-exclusive rows it is amount × rate; for
        // tax-inclusive rows it is taken out of the amount as amount − amount/(1+rate). With 9.45
        // and a rate of 0.1, exclusive tax is 0.945 and inclusive tax is about 0.859.
        final String sqlXt=" CASE WHEN taxable=0 THEN 0 ELSE " +
                " CASE WHEN flg_tax_incl=0 THEN "+sqlTotalAfterSurcharge+"*tax_rate" +
                " ELSE "+sqlTotalAfterSurcharge+"-"+sqlTotalAfterSurcharge+"/(1+tax_rate) END END ";
        // The item total adds tax only when the row is tax-exclusive (9.45 + 0.945 = 10.395). A
        // tax-inclusive row keeps 9.45, since the tax is already inside it. sqlT ends in a space,
        // which keeps the "AS" alias appended below valid SQL.
        final String sqlT="CASE WHEN flg_tax_incl=0"+
                " THEN "+ sqlTotalAfterSurcharge+"+"+ sqlXt+" ELSE "+ sqlTotalAfterSurcharge+" END ";
        switch (id) {
            case ITEM_LOADER:
                // return items view cursor loader
                columns = new String[]{"_id",
                        "order_id",
                        "product_id",
                        "desc",
                        "price",
                        "quantity",
                        "taxable",
                        "flg_tax_incl",
                        "tax_rate",
                        "discount_rate",
                        sqlMult+" AS ext_price",
                        sqlSurcharge+" AS surcharge",
                        sqlTotalAfterDiscount+" AS ext_disc_price",
                        sqlTotalAfterSurcharge+" AS ext_surcharge_price",
                        sqlXt+" AS item_total_tax",
                        sqlT+"AS item_total_total",
                        "surcharge_rate",
                        "quantity*cost AS item_total_cost",
                        "quantity*loyalty_points AS ext_loyalty_points"
                };

                // Item rows come from transactionUri, limited to the captured order id.
                cursorLoader = new CursorLoader(getActivity(), DataProvider.transactionUri, columns, orderWhere, selectionArgs,
                        null);
                break;

            // The same expressions, summed over the order into one row. tendered is not wrapped in
            // SUM, so it is read as a single value instead of being added up per item.
            case ORDER_TOTALS_LOADER:
                // return order totals cursor loader
                columns = new String[]{"SUM( "+sqlMult+" ) AS ext_price",
                        " SUM( "+sqlDiscount+" ) AS order_discount",
                        "SUM( "+sqlSurcharge+" ) AS order_surcharge",
                        "SUM( "+ sqlXt+") AS order_total_tax",
                        "SUM( "+sqlT+") AS order_total_total",
                        "SUM( quantity*cost ) AS ext_cost",
                        "SUM( quantity*loyalty_points ) AS order_total_points",
                        "tendered"
                };

                // The totals read historyUri, a different URI from the item list, with the same
                // order_id filter.
                cursorLoader = new CursorLoader(getActivity(), DataProvider.historyUri, columns, orderWhere, selectionArgs,
                        null);
                break;



        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object dataObj) {
        final Cursor cursor = (Cursor) dataObj;

        // A null cursor or loader is ignored, so a failed query leaves the list and the totals
        // panel as they were.
        if (cursor!=null && loader!=null) {
            Integer id = loader.getId();
            // Currency settings are reloaded before any formatting, so a changed currency setting
            // shows on the next load.
            CurrencyFormat.reload();
            switch (id) {
                case ORDER_TOTALS_LOADER:

                    if (cursor!=null && cursor.moveToFirst()) {

                        final View disct_layout_view=(View) rootView.findViewById(R.id.DiscLayout);
                        final View surcharge_layout_view=(View) rootView.findViewById(R.id.SurchargeLayout);
                        final View tendered_layout_view=(View) rootView.findViewById(R.id.TenderedLayout);
                        final View tax_layout_view=(View) rootView.findViewById(R.id.TaxLayout);
                        final View change_layout_view=(View) rootView.findViewById(R.id.ChangeLayout);
                        TextView totalTotalView=(TextView) rootView.findViewById(R.id.totalTotal);
                        TextView tax_view = (TextView) rootView.findViewById(R.id.GST);
                        TextView tax_amt_view_label=(TextView) rootView.findViewById(R.id.GSTLabel);
                        TextView total_amt_view_label=(TextView) rootView.findViewById(R.id.TotalLabel);
                        // The tax row label comes from the register's tax label setting, so the
                        // panel uses the same name the receipt prints.
                        tax_amt_view_label.setText(RegisterActivity.taxLabel);
                        TextView disc_view = (TextView) rootView.findViewById(R.id.DiscTotal);
                        TextView surcharge_view = (TextView) rootView.findViewById(R.id.SurchargeTotal);
                        TextView tended_view = (TextView) rootView.findViewById(R.id.Tendered);
                        TextView change_view = (TextView) rootView.findViewById(R.id.Change);

                        String closeTendered="0";
                        // Each total is read as text. If a column is missing, the exception is
                        // swallowed, the earlier reads are kept, and the rest keep their previous
                        // values.
                        try {
                            totalTotal = cursor.getString(cursor.getColumnIndexOrThrow("order_total_total"));
                            extCost = cursor.getString(cursor.getColumnIndexOrThrow("ext_cost"));
                            totalTax = cursor.getString(cursor.getColumnIndexOrThrow("order_total_tax"));
                            orderDiscount=cursor.getString(cursor.getColumnIndexOrThrow("order_discount"));
                            orderSurcharge=cursor.getString(cursor.getColumnIndexOrThrow("order_surcharge"));
                            orderTotalPoints=cursor.getString(cursor.getColumnIndexOrThrow("order_total_points"));
                            closeTendered=cursor.getString(cursor.getColumnIndexOrThrow("tendered"));
                        } catch (Exception ex) {
                        }
                        // SUM over an order with no items gives NULL, so every total becomes "0"
                        // here rather than reaching the BigDecimal parsing below.
                        totalTotal = totalTotal == null ? "0" : totalTotal;
                        extCost = extCost == null ? "0" : extCost;
                        totalTax = totalTax == null ? "0" : totalTax;
                        orderDiscount=orderDiscount==null?"0":orderDiscount;
                        orderTotalPoints=orderTotalPoints==null?"0":orderTotalPoints;
                        orderSurcharge=orderSurcharge==null?"0":orderSurcharge;
                        final String closeTenderedV=closeTendered==null?"0":closeTendered;

                        // Totals are parsed as BigDecimal and turned into doubles only for
                        // formatting. Change is tendered − total: for example, 20 tendered on a
                        // 10.395 total shows 9.605.
                        BigDecimal totalTotalDec=new BigDecimal(totalTotal);
                        totalTotalView.setText(CurrencyFormat.formatCurrency(totalTotalDec.doubleValue(), true));
                        BigDecimal tendered_dec=new BigDecimal(closeTenderedV);
                        tended_view.setText(CurrencyFormat.formatCurrency(tendered_dec.doubleValue(), true));
                        change_view.setText(CurrencyFormat.formatCurrency(tendered_dec.subtract(totalTotalDec).doubleValue(), true));
                        BigDecimal totalTaxDec=new BigDecimal(totalTax);
                        tax_view.setText(CurrencyFormat.formatCurrency(totalTaxDec.doubleValue(), true));
                        BigDecimal disc_dec=new BigDecimal(orderDiscount);
                        disc_view.setText(CurrencyFormat.formatCurrency(disc_dec.doubleValue(),  true));
                        BigDecimal surcharge_dec=new BigDecimal(orderSurcharge);
                        surcharge_view.setText(CurrencyFormat.formatCurrency(surcharge_dec.doubleValue(),  true));


                        // The discount row shows only for a discount above zero; zero or negative
                        // hides it. The surcharge row follows the same rule.
                        if (disc_dec.compareTo(BigDecimal.ZERO)>0) {
                            disct_layout_view.setVisibility(View.VISIBLE);
                        }
                        else {
                            disct_layout_view.setVisibility(View.GONE);
                        }
                        if (surcharge_dec.compareTo(BigDecimal.ZERO)>0) {
                            surcharge_layout_view.setVisibility(View.VISIBLE);
                        }
                        else {
                            surcharge_layout_view.setVisibility(View.GONE);
                        }
                        // Builds a label such as open/closed + order + ":" + id + total
                        // payable/total. " including" and the tax label are added only when the
                        // summed tax is above zero.
                        String  totalView=(orderOpen?getResources().getString(R.string.open):getResources().getString(R.string.closed))+" "+getResources().getString(R.string.order);
                        totalView+=":"+orderId;
                        totalView+=" "+(orderOpen?getResources().getString(R.string.total_payable):getResources().getString(R.string.total));
                        if (totalTaxDec.compareTo(BigDecimal.ZERO)>0) {
                            tax_layout_view.setVisibility(View.VISIBLE);
                            totalView+=" "+getResources().getString(R.string.including)+" "+RegisterActivity.taxLabel;
                        }
                        else {
                            tax_layout_view.setVisibility(View.GONE);
                        }
                        total_amt_view_label.setText(totalView);
                        // A closed order shows tendered and change in black. An open order hides
                        // them and shows its label in green without strike-through.
                        if (!orderOpen ) {
                            tendered_layout_view.setVisibility(View.VISIBLE);
                            change_layout_view.setVisibility(View.VISIBLE);
                            total_amt_view_label.setTextColor(getResources().getColor(R.color.black));
                        }
                        else {
                            tendered_layout_view.setVisibility(View.GONE);
                            change_layout_view.setVisibility(View.GONE);
                            total_amt_view_label.setTextColor(getResources().getColor(R.color.dradetro_green));
                            total_amt_view_label.setPaintFlags(total_amt_view_label.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }


                    }

                    //always update the order totals
                    ContentValues values = new ContentValues();
                    values.put("ext_cost", extCost);
                    values.put("total_price", totalTotal);
                    values.put("total_tax", totalTax);
                    values.put("order_discount", orderDiscount);
                    values.put("order_surcharge", orderSurcharge);
                    values.put("order_total_points", orderTotalPoints);
                    // Written to the order row at detailUri/<orderId>, where printReceipt later
                    // reads total_price, total_tax and the discount and surcharge sums. When the
                    // cursor had no row, the fields keep their earlier values, and those are what
                    // gets written. Failures are swallowed.
                    Uri order_uri = Uri.parse(DataProvider.detailUri + "/" + orderId);
                    try {
                        activity.getContentResolver().update(order_uri, values, null, null);
                    }
                    catch (Exception ex) {
                    }
                    break;

                case ITEM_LOADER:
                    // Hands the new item cursor to the list.
                    orderItemsAdapter.swapCursor(cursor);
                    // A null orderId is turned back into "0" before any string comparison on it.
                    orderId = orderId == null ? "0" : orderId;

                    // For a real order, the header row is read so the title, table button and
                    // static customer fields match the order just loaded.
                    if (!orderId.contentEquals("0")) {
                        String[] projection={ "status_id",
                                "table_id",
                                "table_nbr",
                                "customer_id",
                                "display_name",
                                "primary_email",
                                "credit_limit - balance AS AVAIL_CREDIT "
                        };
                        String orderWhere = "_id=?";
                        Uri detail_uri = Uri.parse("" + DataProvider.detailUri);
                        String[] selectionArgs={orderId};
                        Cursor order_cursor = null;
                        try {
                            order_cursor = getActivity().getContentResolver().query(detail_uri, projection, orderWhere, selectionArgs, null);
                        }
                        catch (Exception ex) {
                            //do nothing
                        }
                        boolean order_opened_flg = false;
                        // status_id above 0 means open. If the row is missing or the query throws,
                        // order_opened_flg stays false and the title shows a closed order.
                        if (order_cursor!=null && order_cursor.getCount() > 0 && order_cursor.moveToFirst()) {
                            order_opened_flg = order_cursor.getInt(order_cursor.getColumnIndexOrThrow("status_id")) > 0;
                            tableNumber=order_cursor.getString(order_cursor.getColumnIndexOrThrow("table_nbr"));
                            customerId=order_cursor.getLong(order_cursor.getColumnIndexOrThrow("customer_id"));
                            // The customer's name, email and credit are replaced only when the
                            // order has a customer. With customerId 0 the earlier values of those
                            // static fields are kept.
                            if (customerId>0) {
                                customerName=order_cursor.getString(order_cursor.getColumnIndexOrThrow("display_name"));
                                customerEmail=order_cursor.getString(order_cursor.getColumnIndexOrThrow("primary_email"));
                                // A missing email is stored as an empty string, and
                                // buildReceiptPdf uses an empty email to mean no recipient.
                                customerEmail=(customerEmail==null)?"":customerEmail;
                                availableCredit=new BigDecimal(order_cursor.getString(order_cursor.getColumnIndexOrThrow("AVAIL_CREDIT")));
                            }
                        }
                        if (order_cursor != null) {
                            order_cursor.close();
                        }
                        // Updating the title also sets orderOpen, so the write methods follow the
                        // status just read.
                        updateTitleBar(order_opened_flg);
                        tableButton.setText(tableNumber);
                    }
                    // scroll down to the last item if the loader is rebuilt
                    long lastVisible=orderItemList.getLastVisiblePosition();
                    long curposition;
                    // With 8 items and index 4 as the last visible row, the target is index 7,
                    // which is greater than 4, so the list scrolls down. When the last item is
                    // already visible, the list does not scroll.
                    if (orderItemList.getCount()>0) {
                        curposition = orderItemList.getCount() - 1;
                    }
                    else {
                        curposition = 0;
                    }
                    if (curposition > lastVisible) {
                        orderItemList.smoothScrollToPosition((int)curposition);
                    }
                    // A new loader rather than the kept one, so the totals are recomputed on every
                    // item change.
                    reloadLoader(ORDER_TOTALS_LOADER);


                    break;

            }
        }
    }

    /**
     * Only the item loader lends a cursor to a view. The totals branch copies its values into
     * strings, so it has nothing to release.
     */
    @Override
    public void onLoaderReset(Loader loader) {

        Integer id=Integer.valueOf(loader.getId());
        switch (id) {
            case ITEM_LOADER:
                // Drops the adapter's reference to the cursor the loader is about to close.
                orderItemsAdapter.swapCursor(null);
                break;

        }
    }



    /**
     * Returns the ID of the last order.
     * @return ID of the last order.
     */
    public final long getLastOrderId() {
        // Returns 0 when the query yields nothing or MAX(_id) is NULL, which happens when there
        // are no orders.
        long lastOrderId=0;
        String[] lastOrderProjection={"MAX( _id) as order_last_id"};
        String lastOrderWhere=null;
        String[] lastOrderSelectionArgs=null;

        Uri lastOrderUri = Uri.parse(""+DataProvider.detailUri);
        Cursor lastOrderCursor = getActivity().getContentResolver().query(lastOrderUri, lastOrderProjection, lastOrderWhere , lastOrderSelectionArgs, null);
        if (lastOrderCursor!=null && lastOrderCursor.getCount()>0) {
            lastOrderCursor.moveToFirst();
            if (!lastOrderCursor.isNull(0)) {
                lastOrderId= lastOrderCursor.getLong(lastOrderCursor.getColumnIndexOrThrow("order_last_id"));
            }
        }
        return lastOrderId;
    }

    /**
     * Counts the item rows of an order, with 0 for the "0" id. The print methods use this to skip
     * orders without items.
     */
    protected final int getItemCount(final String inOrderId) {
        int orderItemCount=0;

        if (inOrderId.contentEquals("0"))
            return orderItemCount;
        String[] countProjection={"count(_id) AS itemcount"};
        // The selection text closes a parenthesis and opens another, so this works only if the
        // provider wraps the selection in parentheses. The query then reads WHERE ( 1=1) GROUP BY
        // (order_id).
        String countWhere= " 1=1) GROUP BY (order_id";
        // The order id in the URI path limits the count to that order's items.
        Uri order_items_uri = Uri.parse(""+DataProvider.detailUri+"/"+inOrderId+"/order_items");
        Cursor order_items_cursor = getActivity().getContentResolver().query(order_items_uri, countProjection, countWhere , null, null);
        if (order_items_cursor!=null && order_items_cursor.getCount()>0) {
            if (order_items_cursor.moveToFirst() && !order_items_cursor.isNull(0)) {
                orderItemCount= order_items_cursor.getInt(0);
            }
        }
        return orderItemCount;
    }

    /**
     * Deletes one item row by its id and reports whether the call threw nothing. A delete that
     * matched no row still returns true.
     */
    protected final boolean deleteOrderRates(final long itemSelected) {
        boolean isDeleted=false;
        // The contextual action mode is finished before anything else, so its selection UI closes
        // whether or not the order is open.
        RegisterActivity.finishActionMode();
        Uri order_uri = Uri.parse(""+DataProvider.transactionUri+"/"+itemSelected);
        if (orderOpen) {
            try {
                activity.getContentResolver().delete(order_uri
                        , "_id=?"
                        , new String[]{Long.toString(itemSelected)});
                isDeleted=true;
            }
            catch (Exception ex) {
            }
        }
        return isDeleted;
    }


    /**
     * Makes the given order the current one; the item loader then reads its status, table and
     * customer and shows its items and totals.
     */
    public final void showOrder(final String showOrderId) {
        // Any open contextual action mode is ended before the list switches to another order.
        RegisterActivity.finishActionMode();
        this.orderId = showOrderId;
        // The loader captured the previous id, so it is rebuilt rather than reused.
        reloadLoader(ITEM_LOADER);
    }

    /**
     * Shows an order picked from the order list and gives its receipt: printed, or as a PDF when
     * exportPdf is set.
     */
    public final void loadOrder(final String loadOrderId, final Boolean exportPdf) {
        // The view switches first. The receipt is printed or exported from provider data, not from
        // the loader, so it does not wait for the reload.
        showOrder(loadOrderId);
        printReceipt(loadOrderId, exportPdf);
    }

    /**
     * Shows an order picked from the order list and prints its kitchen ticket.
     */
    public final void openOrder(final String openOrderId) {
        showOrder(openOrderId);
        printKitchenReceipt(openOrderId);
    }

    /**
     * Assigns a table to the open order. On a failed write it returns early, so the button keeps
     * showing the table that is actually stored.
     */
    public final void setTable(long tableId, String tableNo) {
        if (orderOpen) {

            ContentValues values = new ContentValues();
            values.put("table_id", tableId);

            Uri order_uri = Uri.parse("" + DataProvider.detailUri + "/" + orderId);
            try {
                activity.getContentResolver().update(order_uri, values, null, null);
            }
            catch (Exception ex) {
                return;
            }
            // The shown number comes from the caller's tableNo and is not read back from the
            // provider.
            tableNumber = tableNo;
            tableButton.setText(tableNumber);
        }
    }

    /**
     * Writes the static customerId, which the caller must set first, onto the open order row. The
     * options menu is rebuilt only after a successful write.
     */
    public final void saveCustomer() {
        if (orderOpen) {
            ContentValues values = new ContentValues();
            values.put("customer_id", customerId);

            Uri order_uri = Uri.parse("" + DataProvider.detailUri + "/" + orderId);
            try {
                activity.getContentResolver().update(order_uri, values, null, null);
            }
            catch (Exception ex) {
                return;
            }
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Closes an order in one provider batch: the close timestamp, tendered amount, totals,
     * customer, loyalty points and status 0 on the order row, plus the customer's new points
     * balance. It then marks the title closed and optionally prints or exports the receipt. All
     * amount arguments are decimal strings, and totalLoyaltyPoints must parse as a number.
     */
    protected final void closeOrder(final String printOrderId, final String totalTotal, final String closeTendered, final String totalTax, final String extCost , final Boolean up, final String orderDiscount, final String orderSurcharge, final Boolean exportPdf, final String totalLoyaltyPoints) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        BigDecimal curPoints=BigDecimal.ZERO;
        // totalLoyaltyPoints is parsed here; a value that is not a number throws before anything
        // is written.
        BigDecimal totalPointsDec=new BigDecimal(totalLoyaltyPoints);
        String closeTotalPoints="0";
        // With a customer, the new balance is their stored points plus this order's points: 120 +
        // 15 gives 135. A NULL points column counts as "0". Without a customer, both values stay
        // 0.
        if (customerId>0) {
            final long db_customerid=customerId;
            String[] pointProjection={"loyalty_points"};
            String pointWhere = "_id=?";
            Uri customer_uri = Uri.parse(""+DataProvider.photoUri);
            String[] customerArgs={Long.toString(db_customerid)};
            Cursor point_cursor = getActivity().getContentResolver().query(customer_uri, pointProjection, pointWhere, customerArgs, null);
            String currentPts="0";
            if (point_cursor!=null && point_cursor.getCount()>0 && point_cursor.moveToFirst() && !point_cursor.isNull(point_cursor.getColumnIndexOrThrow("loyalty_points"))) {
                currentPts=point_cursor.getString(point_cursor.getColumnIndexOrThrow("loyalty_points"));
            }
            BigDecimal currentPointsDec=new BigDecimal(currentPts);
            curPoints=totalPointsDec.add(currentPointsDec);
            closeTotalPoints=curPoints.toString();
        }

        ContentValues values = new ContentValues();
        Calendar now = Calendar.getInstance();
        // The close time is written in GMT with millisecond precision, so it does not depend on
        // the device's time zone.
        final String dateNowString = "yyyy-MM-dd HH:mm:ss.SSS";
        final SimpleDateFormat sdf = new SimpleDateFormat(
                dateNowString);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateAsString = sdf.format(now.getTime());
        // A null tendered amount is stored as the total, so the change for that order comes out as
        // zero.
        final String db_closeTendered=closeTendered==null?totalTotal:closeTendered;
        values.put("close_activity_date", dateAsString);
        values.put("tendered", db_closeTendered);
        values.put("total_tax", totalTax);
        values.put("ext_cost", extCost);
        values.put("total_price", totalTotal);
        values.put("order_discount", orderDiscount);
        values.put("order_surcharge", orderSurcharge);
        values.put("order_total_points", closeTotalPoints);
        values.put("customer_id", customerId);
        // status_id 0 is the closed state; everything else in this class treats a value above 0 as
        // open.
        values.put("status_id", 0);

        Uri order_uri = Uri.parse( DataProvider.detailUri + "/" + printOrderId);

        ops.add(ContentProviderOperation.newUpdate(order_uri)
                .withValues(values)
                .build());

        ContentValues pointsv=new ContentValues();
        pointsv.put("loyalty_points", curPoints.toString());
        // The points update is always added. With customerId 0 it targets photoUri/0 with the
        // value "0".
        ops.add(ContentProviderOperation.newUpdate(Uri.parse(DataProvider.photoUri + "/" + customerId))
                .withValues(pointsv).build());

        try {
            // Both updates go in one batch under the order URI's authority. On an exception the
            // method returns before the title, printing and reload steps run.
            getActivity().getContentResolver().applyBatch(order_uri.getAuthority(), ops);
        }
        catch (Exception ex) {
            return;
        }

        updateTitleBar(false);

        // up chooses whether a receipt is produced; exportPdf then chooses between printing it and
        // building the PDF.
        if (up) {

            printReceipt(printOrderId, exportPdf);

        }
        // The kitchen ticket is printed on close only when kitchen printing is enabled and the
        // skip-on-close setting is off.
        if (RegisterActivity.kitchenPrintEnabled && !RegisterActivity.skipKitchenPrintOnClose) {
            printKitchenReceipt(printOrderId);
        }
        getActivity().invalidateOptionsMenu();
        // Reload the items to display the closed order
        getLoaderManager().getLoader(ITEM_LOADER);
        // Rebuilding the item loader re-reads the order header, so the list and title show it as
        // closed.
        reloadLoader(ITEM_LOADER);

        getLoaderManager().getLoader(ITEM_LOADER);
        reloadLoader(ITEM_LOADER);

    }


    /**
     * Records a sale as one transaction row plus balanced ledger rows, all in a single batch. The
     * left side (is_left 1) holds the payment and the cost entry; the right side (is_left 0) holds
     * net sales, tax and the matching cost entry. The cost pair uses the same amount, so both
     * sides are equal.
     */
    protected final void postPaymentEntries(String modaltmpOrderId, int modalpayment_type, final String totalPrice, final String totalTax, final String extCost) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // For totalPrice 11.00 and totalTax 1.00, net is 10.00. The left side is then 11.00 +
        // extCost and the right side is 10.00 + 1.00 + extCost.
        final BigDecimal netTotal=new BigDecimal(totalPrice).subtract(new BigDecimal(totalTax));

        Calendar now = Calendar.getInstance();
        final String dateNowString = "yyyy-MM-dd HH:mm:ss.SSS";
        final SimpleDateFormat sdf = new SimpleDateFormat(
                dateNowString);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Timestamp in GMT with milliseconds, in the same form closeOrder writes.
        String dateAsString = sdf.format(now.getTime());
        ContentValues values;
        Uri order_uri = Uri.parse( DataProvider.detailUri + "/" + modaltmpOrderId);
        //log the sales transaction
        values = new ContentValues();
        values.put("activity_date", dateAsString);
        // The transaction row is ops[0]. Every ledger insert below reads its id through back
        // reference 0, so this insert must stay first in the list.
        values.put("type_id", 1);
        values.put("reference_id", modaltmpOrderId);
        values.put("reference", "SALES");
        ops.add(ContentProviderOperation.newInsert(Uri.parse(""+DataProvider.tagUri))
            .withValues(values).build());

        //payment entry, the account depends on the payment type

        values = new ContentValues();
        // The payment row's account follows the payment type: 0 uses account 2, 1 uses 1, 2 uses
        // 11. Any other type leaves account_id unset.
        switch (modalpayment_type){
            case 0:
                values.put("account_id", 2);
                break;
            case 1:
                values.put("account_id", 1);
                break;
            case 2: //customer credit, also raises the customer balance
                values.put("account_id", 11);
                String[] customerBalanceProjection={"balance"};
                Uri customer_uri = Uri.parse(""+DataProvider.photoUri+"/"+this.customerId);
                // For payment type 2, the customer's stored balance is read before the batch runs.
                // The new balance, for example 30 + 11.00 = 41.00, is queued as an update inside
                // the same batch.
                Cursor customerBalanceCursor = getActivity().getContentResolver().query(customer_uri, customerBalanceProjection, null, null, null);
                BigDecimal balanceDec= BigDecimal.ZERO;
                if (customerBalanceCursor!=null && customerBalanceCursor.moveToFirst()) {
                    balanceDec = new BigDecimal(customerBalanceCursor.getString(customerBalanceCursor.getColumnIndexOrThrow("balance")));

                }
                ContentValues balanceValues = new ContentValues();
                balanceValues.put("balance", balanceDec.add(new BigDecimal(totalPrice)).toString());
                // This update lands at index 1, which does not shift the back reference, because
                // back references always point at index 0.
                ops.add(ContentProviderOperation.newUpdate(Uri.parse(DataProvider.photoUri + "/" + this.customerId))
                        .withValues(balanceValues).build());
                break;

        }
        // Payment row: the full price on the left side, linked to the transaction inserted first.
        values.put("is_left", 1);
        values.put("amount", totalPrice);
        ops.add(ContentProviderOperation.newInsert(Uri.parse(""+DataProvider.budgetUri))
                .withValues(values)
                .withValueBackReference("transaction_id", 0).build());


        //net sales entry
        values = new ContentValues();
        // Net sales row on the right side, holding totalPrice minus totalTax.
        values.put("account_id", 6);
        values.put("is_left", 0);
        values.put("amount", netTotal.toString());
        ops.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri))
                .withValues(values)
                .withValueBackReference("transaction_id", 0).build());

        //tax entry
        values = new ContentValues();
        // Tax row on the right side for the full tax amount.
        values.put("account_id", 5);
        values.put("is_left", 0);
        values.put("amount", totalTax);
        ops.add(ContentProviderOperation.newInsert(Uri.parse(""+DataProvider.budgetUri))
                .withValues(values)
                .withValueBackReference("transaction_id", 0).build());

        //cost of goods entries
        values = new ContentValues();
        // The cost of goods is entered twice with the same amount, on account 9 on the left and
        // account 10 on the right, so it adds nothing to the difference between the sides.
        values.put("account_id", 9);
        values.put("is_left", 1);
        values.put("amount", extCost);
        ops.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri))
                .withValues(values)
                .withValueBackReference("transaction_id", 0).build());
        values = new ContentValues();
        values.put("account_id", 10);
        values.put("is_left", 0);
        values.put("amount", extCost);
        ops.add(ContentProviderOperation.newInsert(Uri.parse("" + DataProvider.budgetUri))
                .withValues(values)
                .withValueBackReference("transaction_id", 0).build());

        // All inserts and the balance update go in one batch under the order URI's authority, so
        // every URI in ops must belong to that same provider. Sync and background tasks start only
        // when the batch did not throw; a batch that throws is reported.
        try {
            getActivity().getContentResolver().applyBatch(order_uri.getAuthority(), ops);
            RegisterActivity.startSync();
            if (RegisterActivity.backgroundTasksEnabled) {
                RegisterActivity.startBackgroundTasks();
            }
        }
        catch (Exception ex) {
            Toast.makeText(getActivity(), R.string.checkout_payment_failed, Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Creates a new open order unless the order limit is reached. If it is, a purchase prompt is
     * shown, an analytics event is sent, and nothing is inserted.
     */
    public final void createNewOrder() {
        long lastOrderId=getLastOrderId();
        // A limit of 0 means no limit. With a limit of 50, a last order id of 50 is blocked and 49
        // is allowed.
        if (RegisterActivity.orderLimit!=0 && lastOrderId>=RegisterActivity.orderLimit) {
            ((RegisterActivity)activity).showPurchasePrompt();
            Tracker tracker = ((App) getActivity().getApplication()).getTracker(
                    App.TrackerId.APP_TRACKER);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getResources().getString(R.string.GAV_OrderItems_cat_order))
                    .setAction(getResources().getString(R.string.GAV_OrderItems_action_sub_prompt))
                    .setLabel(getResources().getString(R.string.GAV_OrderItems_action_label_subscribe))
                    .build());
            return;
        }

        //reset discount, customer and table
        RegisterActivity.discountRate =BigDecimal.ZERO;
        customerId=0;
        customerName="";
        customerEmail="";
        availableCredit=BigDecimal.ZERO;
        tableNumber="";

        ContentValues values = new ContentValues();
        // status_id "1" makes the new order open.
        values.put("status_id", "1");
        Uri insert_uri = activity.getContentResolver().insert(
                DataProvider.detailUri, values);
        // The new id is the second path segment of the returned URI: a path of /<table>/57 gives
        // "57".
        this.orderId=insert_uri.getPathSegments().get(1);
        // Marks the title and orderOpen as open before settings are reloaded and the loaders
        // rebuilt.
        updateTitleBar(true);
        RegisterActivity.discountRate =  new BigDecimal("0");
        ((RegisterActivity)activity).loadSettings();
        // The toast sits at the top centre and names the new order id.
        final Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.created_new_order) + " " + this.orderId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        getLoaderManager().getLoader(ITEM_LOADER);
        // The item loader is rebuilt, so its query and the totals chain after it use the new id.
        reloadLoader(ITEM_LOADER);
        getActivity().invalidateOptionsMenu();
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(
                App.TrackerId.APP_TRACKER);
        // Analytics event for a created order, with category, action and label taken from string
        // resources.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(R.string.GAV_OrderItems_cat_order))
                .setAction(getResources().getString(R.string.GAV_OrderItems_action_new_order))
                .setLabel(getResources().getString(R.string.GAV_OrderItems_action_label_order))
                .build());
    }

    /**
     * Prints a receipt for the given order, or builds a PDF when exportpdf is set. It returns
     * without output when the order has no items. Totals come from the order row that the totals
     * loader writes, and the item lines are computed again with the loader's SQL.
     */
    public final void printReceipt(final String inprintOrderId, final Boolean exportpdf) {
        // When this preference is set, printed receipts show only the last two characters of the
        // order id.
        final boolean shorten_order_id = RegisterActivity.preferences.getBoolean("limit_order_nbr_display", false);
        int orderItemCount=getItemCount(inprintOrderId);
        String[] printValues = null;
        if (orderItemCount==0)
            return;
        CurrencyFormat.reload();
        // The expression gives 70 when exporting a PDF or when currency is "1". In every other
        // case it gives 50.
        final int maxprintlength=(exportpdf || RegisterActivity.currency.equals("1"))?70:(!RegisterActivity.currency.equals("1") || RegisterActivity.hasCart)?50:60;
        int printwidth;
        // Roll type "1" forces 40 columns, even for a PDF; the default roll type is "2".
        printwidth = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printerRollType","2").equals("1")?40:(maxprintlength);

        // width taken by the quantity, price and total columns
        final int taxwidth;
        // Each width is looked up as a case, so only 30, 40, 50, 60 and 70 have their own values;
        // any other width uses 34.
        switch (printwidth) {
            case 30:
                taxwidth = 19;
                break;
            case 40:
                taxwidth = 24;
                break;
            case 50:
                taxwidth = 29;
                break;
            case 60:
                taxwidth = 34;
                break;
            case 70:
                taxwidth = 39;
                break;
            default:
                taxwidth = 34;
                break;
        }
        // What is left is the item description width: 50 − 29 = 21, 40 − 24 = 16, 70 − 39 = 31.
        printwidth-=taxwidth;


        final String printProjection[]={ "_id"
                ,"status_id"
                ,"table_floor"
                ,"table_nbr"
                ,"desc"
                ,"table_in_out"
                ,"tendered"
                ,"total_tax"
                ,"total_price"
                ,"order_discount"
                ,"order_surcharge"
                ,"display_name"
                ,"primary_email"
                ,"primary_addr"
                ,"loyalty_points"
        };
        String orderWhere = null;
        int numPrintLines = 0;
        boolean order_opened_flg = false;
        String tableNbr="";
        String tableDesc="";
        String tableFloor="";
        int tableIsinsideInt=1;
        Double tendered=0.0;
        Double total_tax=0.0;
        Double total_price=0.0;
        Double discount=0.0;
        Double surcharge=0.0;
        String curr=RegisterActivity.surchargeLabel;
        String customerName="";
        String customerEmail="";
        String customerAddr="";
        String points="";

        // Header fields come from the order row at detailUri/<id>. Without a row, the table,
        // customer and amount defaults above are used.
        Uri order_uri = Uri.parse(""+DataProvider.detailUri+"/"+inprintOrderId);
        Cursor order_cursor = activity.getContentResolver().query(order_uri, printProjection, orderWhere, null, null);
        if (order_cursor!=null && order_cursor.getCount()>0) {
            order_cursor.moveToFirst();

            order_opened_flg = order_cursor.getInt(order_cursor.getColumnIndexOrThrow("status_id"))>0;
            tableNbr=order_cursor.getString(order_cursor.getColumnIndexOrThrow("table_nbr"));
            tableDesc=order_cursor.getString(order_cursor.getColumnIndexOrThrow("desc"));
            tableFloor=order_cursor.getString(order_cursor.getColumnIndexOrThrow("table_floor"));
            tableIsinsideInt=order_cursor.getInt(order_cursor.getColumnIndexOrThrow("table_in_out"))>0?1:0;
            tendered=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("tendered"));
            total_tax=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("total_tax"));
            total_price=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("total_price"));
            discount=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("order_discount"));
            surcharge=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("order_surcharge"));
            customerName=order_cursor.getString(order_cursor.getColumnIndexOrThrow("display_name"));
            customerAddr=order_cursor.getString(order_cursor.getColumnIndexOrThrow("primary_addr"));
            String pointsS=order_cursor.getString(order_cursor.getColumnIndexOrThrow("loyalty_points"));
            customerEmail=order_cursor.getString(order_cursor.getColumnIndexOrThrow("primary_email"));
            pointsS = (pointsS == null) ? "" : pointsS;
            points = pointsS;
        }

        // Total lines use maxlen − 4 for the label and 13 for the amount. With a description width
        // of 21, maxlen is 33 and a line is 29 + 13 = 42 columns. That is the width of an item
        // line: 1 + 21 + 4 + 8 + 8.
        final int maxlen=printwidth+12;
        // The surcharge label is cut to maxlen so it fits in the label column.
        if (curr.length()>maxlen)
            curr=curr.substring(0,maxlen);

        // Four base slots, two more for a footer longer than one character, and one each for a
        // surcharge, tax or discount above zero. With tax and a footer only, the array has 4 + 2 +
        // 1 = 7 slots.
        numPrintLines=4;
        if (RegisterActivity.receiptFooter.length()>1) {
            numPrintLines+=2;
        }
        if (surcharge.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
            numPrintLines+=1;
        }
        if (total_tax.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
            numPrintLines+=1;
        }
        if (discount.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
            numPrintLines+=1;
        }
        String[] printTotalValues=new String[numPrintLines];

        // i tracks the last filled slot. With tax and no discount or surcharge: tax goes to 1,
        // total to 2, tendered to 3, change to 4, the blank line to 5 and the footer to 6. Slot 0
        // stays null, and the PDF writer skips null lines.
        int i=0;
        try {
            if (discount.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
                // The discount, when present, always takes slot 0 and is printed with a leading
                // minus sign.
                printTotalValues[0] =padRight(
                        getResources().getString(R.string.discount), maxlen - 4)
                        +padLeft("-" + CurrencyFormat.formatCurrencyEnglish(discount.doubleValue(),
                        true),13);
            }

            if (surcharge.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
                i=1;
                // The surcharge, when present, always takes slot 1 and sets i to 1 for the lines
                // after it.
                printTotalValues[1] =padRight(curr,maxlen-4)
                        +padLeft(CurrencyFormat.formatCurrencyEnglish(surcharge.doubleValue(),
                        true),13);
            }
            if (total_tax.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
                i++;
                printTotalValues[i] =padRight(RegisterActivity.taxLabel,maxlen-4)
                        +padLeft(CurrencyFormat.formatCurrencyEnglish(total_tax.doubleValue(),
                        true),13);
            }
            // Open orders are labelled as payable. " including" and the tax label are added only
            // when tax is above zero.
            String totalLabel = order_opened_flg ? getResources().getString(R.string.total_payable) : getResources().getString(R.string.total);
            totalLabel += total_tax.compareTo(Double.valueOf(Double.parseDouble("0"))) > 0 ? " " + getResources().getString(R.string.including) + " " + RegisterActivity.taxLabel : "";
            i+=1;
            printTotalValues[i] =padRight(
                    totalLabel,maxlen-4)
                    +padLeft(CurrencyFormat.formatCurrencyEnglish(total_price.doubleValue(),
                    true),13);
            i+=1;
            printTotalValues[i] =padRight(getResources().getString(R.string.tendered),maxlen-4)
                    +padLeft(CurrencyFormat.formatCurrencyEnglish(tendered,
                    true),13);
            i+=1;
            printTotalValues[i] =padRight(getResources().getString(R.string.change),maxlen-4)
                    +padLeft(CurrencyFormat.formatCurrencyEnglish(tendered-total_price, true),13);
            if (RegisterActivity.receiptFooter.length()>1) {
                i+=1;
                printTotalValues[i]
                    =" ";
                // The footer follows a blank line at i + 1, which is the last slot the footer
                // added to the count.
                printTotalValues[i+1]
                    =RegisterActivity.receiptFooter;
            }

        }
        catch (ArrayIndexOutOfBoundsException ex) {
        }

        // The same expressions as in onCreateLoader. They must stay the same, or printed item
        // totals would differ from the ones on screen.
        final String sqlMult = "quantity*price";
        final String sqlDiscount=sqlMult+" * discount_rate";
        final String sqlTotalAfterDiscount="("+sqlMult+"-"+sqlDiscount+")";
        final String sqlSurcharge="("+sqlTotalAfterDiscount+" * surcharge_rate)";
        final String sqlTotalAfterSurcharge="("+sqlSurcharge+" + "+sqlTotalAfterDiscount+")";
        final String sqlXt=" CASE WHEN taxable=0 THEN 0 ELSE " +
                " CASE WHEN flg_tax_incl=0 THEN "+sqlTotalAfterSurcharge+"*tax_rate" +
                " ELSE "+sqlTotalAfterSurcharge+"-"+sqlTotalAfterSurcharge+"/(1+tax_rate) END END ";
        final String sqlT="CASE WHEN flg_tax_incl=0"+
                " THEN "+ sqlTotalAfterSurcharge+"+"+ sqlXt+" ELSE "+ sqlTotalAfterSurcharge+" END ";

        String printProjectionOrderItems [] = {"_id",
                "order_id",
                "product_id",
                "desc",
                "price",
                "quantity",
                "taxable",
                "flg_tax_incl",
                "tax_rate",
                "discount_rate",
                sqlMult+" AS ext_price",
                sqlSurcharge+" AS surcharge",
                sqlTotalAfterDiscount+" AS ext_disc_price",
                sqlTotalAfterSurcharge+" AS ext_surcharge_price",
                sqlXt+" AS item_total_tax",
                sqlT+"AS item_total_total",
                "surcharge_rate"
        };
        String printWhereOrderItems = "order_id=?";
        String printSelectionArgsOrderItems[] = {inprintOrderId};

        Uri printUriOrderItems = Uri.parse(""+DataProvider.transactionUri);
        Cursor printCursorOrderItems = getActivity().getContentResolver().query(printUriOrderItems, printProjectionOrderItems, printWhereOrderItems
                , printSelectionArgsOrderItems, null);
        printValues = null;
        String tableHeader = null;
        // With no cursor or no rows, printValues is empty and tableHeader stays null.
        if (printCursorOrderItems == null) {
            printValues = new String[0];
        } else if (printCursorOrderItems.getCount() <= 0) {
            printValues = new String[0];
        } else {
            printValues = new String[printCursorOrderItems.getCount()];
            //print column headers
            tableHeader=" "+padRight(getResources().getString(R.string.item),printwidth)
                    +padLeft(getResources().getString(R.string.qty),4)
                    +padLeft(getResources().getString(R.string.price),8)
                    +padLeft(getResources().getString(R.string.total),8);

            printCursorOrderItems.moveToFirst();
            for (int i1 = 0; i1 < printCursorOrderItems.getCount(); i1 += 1) {
                String desc=printCursorOrderItems.getString(printCursorOrderItems.getColumnIndex("desc"));

                // The description is first cut to the column width in characters.
                if (desc.length() > printwidth) {
                    desc = desc.substring(0, printwidth);
                }
                // double-width characters take two print columns
                int desclencount=printwidth;
                // With a description width of 21 and 6 double-width characters, the width becomes
                // 15. 15 − 6 is still above 0, so there is no second cut. After padding, all 6
                // characters stay within the first 15, so 6 × 2 + 9 spaces fill 21 print columns.
                int doublecount=GsmTextEncoder.countCjk(desc);
                if (doublecount>0) {

                    desclencount=desclencount-doublecount;
                    if (desclencount-doublecount<=0) {
                        desclencount=desclencount-doublecount/2;
                    }
                    desc=padRight(desc,desclencount);
                    int keptcount=GsmTextEncoder.countCjk(desc.substring(0,desclencount));
                    if (keptcount<doublecount) {
                        desclencount+=doublecount-keptcount;
                    }

                }



                final boolean hasWordsTaxable= RegisterActivity.wordsTaxable;

                if (desc.length() > desclencount) {
                    desc = desc.substring(0, desclencount);
                }

                // One item line: a space, the description, then quantity, price and item total.
                // The price and item total are printed without the currency symbol.
                printValues[i1] =" "
                        +padRight(desc,desclencount)

                        +padLeft(Double.toString(printCursorOrderItems.getDouble(
                        printCursorOrderItems.getColumnIndex("quantity"))
                ),4)
                        +padLeft(
                        CurrencyFormat.formatCurrencyEnglish(printCursorOrderItems.getDouble(
                                printCursorOrderItems.getColumnIndex("price")
                        ), false),8)
                        +padLeft(CurrencyFormat.formatCurrencyEnglish(
                        printCursorOrderItems.getDouble(printCursorOrderItems.getColumnIndex(
                                "item_total_total")), false),8);


                printCursorOrderItems.moveToNext();
            }
        }

        customerName = (customerName == null) ? "" : customerName;
        points = (points == null) ? "" : points;
        customerAddr = (customerAddr == null) ? "" : customerAddr;
        tableNbr=(tableNbr==null)?"":tableNbr;

        // With shortening on and a printed receipt, id "1234" prints as "34". PDFs always show the
        // full id.
        String line0=shorten_order_id && !exportpdf && inprintOrderId.length()>2?inprintOrderId.substring(inprintOrderId.length()-2):inprintOrderId;
        line0=getString(R.string.receipt)+": " + line0;

        String clientName = getString(R.string.customer)+": " + customerName;
        String clientPoints = getString(R.string.points)+": " + points;

        String clientAddr = getString(R.string.address)+": " + customerAddr;
        String tableinfo= getString(R.string.table)+": " + tableNbr
                +" "+(tableDesc==null?"":tableDesc);
        String tablegroup= getString(R.string.floor)+": " + (tableFloor==null?"":tableFloor)
                +" "+(tableIsinsideInt>0?getString(R.string.inside):getString(R.string.outside));
        // Two slots are always present: the receipt number and the table line, which is empty when
        // there is no table. Two more are added for the customer's name and address, and one for
        // points, which must parse as a number above zero. Points that do not parse add no line.
        int linenum=2;
        if (customerName.length()>0)
            linenum+=2;
        if (points.length()>0) {
            try {
                if (new BigDecimal(points).compareTo(BigDecimal.ZERO)>0)
                    linenum+=1;
            }
            catch (Exception ex) {

            }
        }
        String[] storeValues=new String[linenum];
        storeValues[0]=line0;
        // The table line joins the table number and description with the floor and the
        // inside/outside flag.
        storeValues[1]=tableNbr.length()>0?tableinfo+", "+tablegroup:"";
        if (customerName.length()>0) {
            storeValues[2]=clientName;
            storeValues[3]=clientAddr;
        }
        if (points.length()>0) {
            try {
                if (new BigDecimal(points).compareTo(BigDecimal.ZERO)>0)
                    storeValues[linenum-1]=clientPoints;
            }
            catch (Exception ex) {

            }
        }

        String[] headerValues = {tableHeader};

        if (!exportpdf) {
            // The four arrays go to the printer in order: store lines, column header, items,
            // totals.
            RegisterActivity.startPrintReceiptExtended(new String[][]{storeValues, headerValues, printValues, printTotalValues});
            // When printing is not enabled, the kitchen ticket is also started right after the
            // receipt.
            if (!RegisterActivity.printEnabled)
                printKitchenReceipt(inprintOrderId);
        }
        else {
            // The PDF gets the customer name and email read from the order row, not the static
            // customer fields.
            buildReceiptPdf(customerName==null?"":customerName,customerEmail==null?"":customerEmail,storeValues, headerValues, printValues, printTotalValues);
        }

    }

    /**
     * Prints a kitchen ticket: the order number, table, customer, item descriptions with
     * quantities, and the same totals as the receipt. It uses narrower columns and returns without
     * output when the order has no items.
     */
    public final void printKitchenReceipt(final String inprintOrderId) {
        String[] printValues = null;
        // Traced through the four assignments: with printEnabled on, isSecondary is true exactly
        // when defaultLang is not "1". With printEnabled off, it is true only when currency is not
        // "1", debugMode is off and defaultLang is not "1".
        boolean isSecondary=RegisterActivity.printEnabled?RegisterActivity.defaultLang.equals("1")?false:true:RegisterActivity.currency.equals("1")?false:true;
        isSecondary=App.debugMode&&!RegisterActivity.printEnabled?false:isSecondary;
        isSecondary=RegisterActivity.defaultLang.equals("1")?false:isSecondary;
        isSecondary=(!RegisterActivity.printEnabled&&RegisterActivity.currency.equals("1"))?false:isSecondary;

        final boolean shorten_order_id = RegisterActivity.preferences.getBoolean("limit_order_nbr_display", false);
        int orderItemCount=getItemCount(inprintOrderId);

        if (orderItemCount==0)
            return;
        CurrencyFormat.reload();
        // 70 when printEnabled is off and currency is "1", or printEnabled is on and defaultLang
        // is "1". Both remaining branches give 50.
        final int maxprintlength=(!RegisterActivity.printEnabled&&RegisterActivity.currency.equals("1")||RegisterActivity.printEnabled&&RegisterActivity.defaultLang.equals("1"))?70:(!RegisterActivity.printEnabled&&!RegisterActivity.currency.equals("1")||RegisterActivity.printEnabled&&!RegisterActivity.defaultLang.equals("1")||!RegisterActivity.printEnabled&&RegisterActivity.hasCart)
                ?50:50;
        int printwidth=maxprintlength;

        // With printEnabled on, the kitchen roll-type preference decides; otherwise the receipt
        // one does. A value of "1" gives 40 columns.
        printwidth = !RegisterActivity.printEnabled?PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printerRollType","2").equals("1")?40:(printwidth):PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("kitchenPrinterRollType","2").equals("1")?40:printwidth;

        int columnwidth;
        switch (printwidth) {
            case 30:
                columnwidth = 19;
                break;
            case 40:
                columnwidth = 24;
                break;
            case 50:
                columnwidth = 29;
                break;
            case 60:
                columnwidth = 34;
                break;
            case 70:
                columnwidth = 39;
                break;
            default:
                columnwidth = 34;
                break;
        }
        // taxwidth is half the column width, and 1.25 times that, rounded down, when not
        // secondary. For width 50: 29 / 2 = 14, and floor(17.5) = 17.
        int taxwidth=columnwidth/2;
        if (!isSecondary) {
            taxwidth=(int) Math.floor(taxwidth*1.25);
        }

        final String printProjection[]={ "_id"
                ,"status_id"
                ,"table_floor"
                ,"table_nbr"
                ,"desc"
                ,"table_in_out"
                ,"tendered"
                ,"total_tax"
                ,"total_price"
                ,"order_discount"
                ,"order_surcharge"
                ,"display_name"
                ,"primary_email"
                ,"primary_addr"
                ,"loyalty_points"
        };
        String orderWhere = null;
        boolean order_opened_flg = false;
        String tableNbr="";
        String tableDesc="";
        String tableFloor="";
        int tableIsinsideInt=1;
        Double tendered=0.0;
        Double total_tax=0.0;
        Double total_price=0.0;
        Double discount=0.0;
        Double surcharge=0.0;
        String curr=RegisterActivity.surchargeLabel;
        String customerName="";
        String points="";

        // The same order-row read as printReceipt. The address and email are read but not kept.
        Uri order_uri = Uri.parse(""+DataProvider.detailUri+"/"+inprintOrderId);
        Cursor order_cursor = activity.getContentResolver().query(order_uri, printProjection, orderWhere, null, null);
        if (order_cursor!=null && order_cursor.getCount()>0) {
            order_cursor.moveToFirst();

            order_opened_flg = order_cursor.getInt(order_cursor.getColumnIndexOrThrow("status_id"))>0;
            tableNbr=order_cursor.getString(order_cursor.getColumnIndexOrThrow("table_nbr"));
            tableDesc=order_cursor.getString(order_cursor.getColumnIndexOrThrow("desc"));
            tableFloor=order_cursor.getString(order_cursor.getColumnIndexOrThrow("table_floor"));
            tableIsinsideInt=order_cursor.getInt(order_cursor.getColumnIndexOrThrow("table_in_out"))>0?1:0;
            tendered=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("tendered"));
            total_tax=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("total_tax"));
            total_price=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("total_price"));
            discount=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("order_discount"));
            surcharge=order_cursor.getDouble(order_cursor.getColumnIndexOrThrow("order_surcharge"));
            customerName=order_cursor.getString(order_cursor.getColumnIndexOrThrow("display_name"));
            order_cursor.getString(order_cursor.getColumnIndexOrThrow("primary_addr"));
            points=order_cursor.getString(order_cursor.getColumnIndexOrThrow("loyalty_points"));
            order_cursor.getString(order_cursor.getColumnIndexOrThrow("primary_email"));
        }
        int numPrintLines = 0;

        // For width 50: a secondary ticket gets 25 − 12 + 8 = 21 description columns, otherwise 25
        // − 15 + 8 = 18.
        int maxlen2=(printwidth/2-(taxwidth-2))+8;

        // The surcharge label is cut to the description width maxlen2.
        if (curr.length()>maxlen2)
            curr=curr.substring(0,maxlen2);
        // Six base slots, two more for any non-empty footer, and one each for a surcharge, tax or
        // discount above zero. The footer is never written here, so its slots stay null.
        numPrintLines=6;
        if (RegisterActivity.receiptFooter.length()>0) {
            numPrintLines+=2;
        }
        if (surcharge.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
            numPrintLines+=1;
        }
        if (total_tax.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
            numPrintLines+=1;
        }
        if (discount.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
            numPrintLines+=1;
        }
        String[] printTotalValues=new String[numPrintLines];

        int i=0;
        try {
            // Total lines here use a 10-column amount instead of the receipt's 13.
            if (discount.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
                printTotalValues[0] =padRight(
                        getResources().getString(R.string.discount), maxlen2 - 4)
                        +padLeft("-" + CurrencyFormat.formatCurrencyEnglish(discount.doubleValue(),
                        true),10);
            }

            if (surcharge.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
                i=1;
                printTotalValues[1] =padRight(curr,maxlen2-4)
                        +padLeft(CurrencyFormat.formatCurrencyEnglish(surcharge.doubleValue(),
                        true),10);
            }
            if (total_tax.compareTo(Double.valueOf(Double.parseDouble("0")))>0) {
                i++;
                printTotalValues[i] =padRight(RegisterActivity.taxLabel,maxlen2-4)
                        +padLeft(CurrencyFormat.formatCurrencyEnglish(total_tax.doubleValue(),
                        true),10);
                // After tax, i moves on once more. With tax and no discount or surcharge, tax is
                // in 1, total in 3, tendered in 4 and change in 5, so slots 0 and 2 stay null.
                i++;
            }
            String totalLabel = order_opened_flg ? getResources().getString(R.string.total_payable) : getResources().getString(R.string.total);
            totalLabel += total_tax.compareTo(Double.valueOf(Double.parseDouble("0"))) > 0 ? " " + getResources().getString(R.string.including) + " " + RegisterActivity.taxLabel : "";
            i+=1;
            printTotalValues[i] =padRight(
                    totalLabel,maxlen2-4)
                    +padLeft(CurrencyFormat.formatCurrencyEnglish(total_price.doubleValue(),
                    true),10);
            i+=1;
            printTotalValues[i] =padRight(getResources().getString(R.string.tendered),maxlen2-4)
                    +padLeft(CurrencyFormat.formatCurrencyEnglish(tendered,
                    true),10);
            // Change goes to the slot after tendered without moving i.
            printTotalValues[i+1] =padRight(getResources().getString(R.string.change),maxlen2-4)
                    +padLeft(CurrencyFormat.formatCurrencyEnglish(tendered-total_price, true),10);

        }
        catch (ArrayIndexOutOfBoundsException ex) {
        }

        // The same item expressions as the loader and the receipt. Only desc and quantity reach
        // the ticket.
        final String sqlMult = "quantity*price";
        final String sqlDiscount=sqlMult+" * discount_rate";
        final String sqlTotalAfterDiscount="("+sqlMult+"-"+sqlDiscount+")";
        final String sqlSurcharge="("+sqlTotalAfterDiscount+" * surcharge_rate)";
        final String sqlTotalAfterSurcharge="("+sqlSurcharge+" + "+sqlTotalAfterDiscount+")";
        final String sqlXt=" CASE WHEN taxable=0 THEN 0 ELSE " +
                " CASE WHEN flg_tax_incl=0 THEN "+sqlTotalAfterSurcharge+"*tax_rate" +
                " ELSE "+sqlTotalAfterSurcharge+"-"+sqlTotalAfterSurcharge+"/(1+tax_rate) END END ";
        final String sqlT="CASE WHEN flg_tax_incl=0"+
                " THEN "+ sqlTotalAfterSurcharge+"+"+ sqlXt+" ELSE "+ sqlTotalAfterSurcharge+" END ";

        String printProjectionOrderItems [] = {"_id",
                "order_id",
                "product_id",
                "desc",
                "price",
                "quantity",
                "taxable",
                "flg_tax_incl",
                "tax_rate",
                "discount_rate",
                sqlMult+" AS ext_price",
                sqlSurcharge+" AS surcharge",
                sqlTotalAfterDiscount+" AS ext_disc_price",
                sqlTotalAfterSurcharge+" AS ext_surcharge_price",
                sqlXt+" AS item_total_tax",
                sqlT+"AS item_total_total",
                "surcharge_rate"
        };
        String printWhereOrderItems = "order_id=?";
        String printSelectionArgsOrderItems[] = {inprintOrderId};

        Uri printUriOrderItems = Uri.parse(""+DataProvider.transactionUri);
        Cursor printCursorOrderItems = getActivity().getContentResolver().query(printUriOrderItems, printProjectionOrderItems, printWhereOrderItems
                , printSelectionArgsOrderItems, null);
        printValues = null;
        String tableHeader = null;
        // With no cursor or no rows, printValues and tableHeader both stay null and are passed on
        // as null.
        if (printCursorOrderItems != null && printCursorOrderItems.getCount() > 0)
        {
            printValues = new String[printCursorOrderItems.getCount()];
            //print column headers
            final String itemDesc= padRight(getResources().getString(R.string.item),maxlen2);
            // The header's quantity column is 6 wide when not secondary and 4 when secondary; item
            // lines always use 6.
            tableHeader=" "+itemDesc
                    +padLeft(getResources().getString(R.string.qty),!isSecondary ? 6 : 4);



            printCursorOrderItems.moveToFirst();
            for (int i1 = 0; i1 < printCursorOrderItems.getCount(); i1 += 1) {

                String desc=printCursorOrderItems.getString(printCursorOrderItems.getColumnIndex("desc"));

                if (desc.length() > maxlen2) {
                    desc = desc.substring(0, maxlen2);
                }
                // double-width characters take two print columns
                int desclencount=maxlen2;
                int doublecount=GsmTextEncoder.countCjk(desc);
                if (doublecount>0) {

                    desclencount=desclencount-doublecount;
                    if (desclencount-doublecount<=0) {
                        desclencount=desclencount-doublecount/2;
                    }
                    desclencount=isSecondary ? desclencount-2 : desclencount;
                    desc=padRight(desc,desclencount);
                    int keptcount=GsmTextEncoder.countCjk(desc.substring(0,desclencount));
                    keptcount=isSecondary?keptcount+2:keptcount;
                    if (keptcount<doublecount) {
                        desclencount+=doublecount-keptcount;
                    }

                }

                if (desc.length() > desclencount) {
                    desc = desc.substring(0, desclencount);
                }
                // One ticket line: a space, the description, then the quantity right-aligned in 6
                // columns. Prices are left out.
                printValues[i1] =" "
                        +padRight(desc,desclencount)
                        +padLeft(Double.toString(printCursorOrderItems.getDouble(
                        printCursorOrderItems.getColumnIndex("quantity")
                )),6);


                printCursorOrderItems.moveToNext();
            }
        }
        customerName = (customerName == null) ? "" : customerName;
        points = (points == null) ? "" : points;
        tableNbr=(tableNbr==null)?"":tableNbr;

        // Order-number shortening applies to every kitchen ticket, since tickets are never
        // exported.
        String line0=shorten_order_id && inprintOrderId.length()>2?inprintOrderId.substring(inprintOrderId.length()-2):inprintOrderId;
        line0=getString(R.string.order)+": " + line0;

        String clientName = getString(R.string.customer)+": " + customerName;
        String clientPoints = getString(R.string.points)+": " + points;

        String tableinfo= getString(R.string.table)+": " + tableNbr
                +" "+(tableDesc==null?"":tableDesc);
        String tablegroup= getString(R.string.floor)+": " + (tableFloor==null?"":tableFloor)
                +" "+(tableIsinsideInt>0?getString(R.string.inside):getString(R.string.outside));
        // Two fixed slots, one for a customer name (no address on tickets), and one for points
        // above zero. As on the receipt, points that are not numeric add no line.
        int linenum=2;
        if (customerName.length()>0)
            linenum+=1;
        if (points.length()>0) {
            try {
                if (new BigDecimal(points).compareTo(BigDecimal.ZERO)>0)
                    linenum+=1;
            }
            catch (Exception ex) {

            }
        }
        String[] storeValues=new String[linenum];
        storeValues[0]=line0;
        storeValues[1]=tableNbr.length()>0?tableinfo+", "+tablegroup:"";
        if (customerName.length()>0) {
            storeValues[2]=clientName;
        }
        if (points.length()>0) {
            try {
                if (new BigDecimal(points).compareTo(BigDecimal.ZERO)>0)
                     storeValues[linenum-1]=clientPoints;
            }
            catch (Exception ex) {

            }
        }

        // Sent through the plain print path, not the extended one the receipt uses, and then
        // logged as an analytics event.
        RegisterActivity.startPrintReceipt(storeValues, new String[]{tableHeader}, printValues, printTotalValues);
        Tracker tracker2 = ((App) getActivity().getApplication()).getTracker(
                App.TrackerId.APP_TRACKER);
        tracker2.send(new HitBuilders.EventBuilder()
                .setCategory(getResources().getString(R.string.GAV_OrderItems_cat_order))
                .setAction(getResources().getString(R.string.GAV_OrderItems_action_kitchen))
                .setLabel(getResources().getString(R.string.GAV_OrderItems_action_label))
                .build());

    }

    /**
     * Lays out the receipt arrays on A4 pages, one line each from a 30-point left margin. It adds
     * a logo, header, email text, date, thank-you line and optional website QR code, writes a
     * single PDF file and offers it through a send chooser with the customer's email prefilled.
     * Runs of double-width text are drawn in a separate font.
     */
    private void buildReceiptPdf(String customerName, String clientEmail, String[] storeValues, String[] headerValues, String[] printValues, String[] printTotalValues) {

        // If the name, the email or any line passes GsmTextEncoder.containsCjk, every font becomes
        // the double-width-capable one and the smaller size set is chosen.
        boolean containsExtendedChars=(GsmTextEncoder.containsCjk(customerName)||GsmTextEncoder.containsCjk(clientEmail));
        if (!containsExtendedChars) {
            for (String str: storeValues) {
                if (GsmTextEncoder.containsCjk(str)) { containsExtendedChars=true;break;}
            }
            for (String str:headerValues) {
                if (GsmTextEncoder.containsCjk(str)) { containsExtendedChars=true;break;}
            }
            for (String str:printValues) {
                if (GsmTextEncoder.containsCjk(str)) { containsExtendedChars=true;break;}
            }
            for (String str:printTotalValues) {
                if (GsmTextEncoder.containsCjk(str)) { containsExtendedChars=true;break;}
            }
        }
        else {
            containsExtendedChars=true;
        }

        Calendar now = Calendar.getInstance();

        // The printed date uses the device locale, so the weekday name follows the system
        // language.
        String printdate = new SimpleDateFormat("EEEE, yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()).format(now.getTime());
        // prefix (the receipt-number line) becomes the email subject. columnPrefix is the column
        // header redrawn at the top of each new page.
        final String prefix=storeValues[0];
        final String columnPrefix=headerValues[0];
        File mediaStorageDir ;
        // The storage location follows isLegacyStorage; the sharing step at the end uses the
        // matching kind of URI.
        if (!isLegacyStorage) {
            mediaStorageDir = new File(App.context.getFilesDir(), "superfastpos_receipts");
        } else {
            mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS),
                    "superfastpos_receipts");
        }
        // Nothing is written when the directory cannot be created and does not already exist.
        mediaStorageDir.mkdirs();
        if (mediaStorageDir.exists()) {
            File file = null;

            // The file name is fixed, so each export replaces the previous receipt PDF.
            final String filename = "superfastpos_" +getString(R.string.receipt) ;
            try {
                file = new File(mediaStorageDir.getPath() + "/"+filename+".pdf");
                file.setReadable(true);
            } catch (Exception ex) {
            }
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
                PdfWriter writer = new PdfWriter(output);

                PdfContentWriter content = new PdfContentWriter(writer, PageSizes.A4_SIZE);

                // Size pairs are {regular, double-width}: titles 10 or 7, headers 18 or 12, item
                // text 12 or 9. arrayIndex picks the column.
                final int[] titlesArray={10,7};
                final int[] headerArray={18,12};
                final int[] itemsArray={12,9};

                PdfFont titleFont;
                PdfFont h1Font;
                PdfFont defaultFont;
                PdfFont defaultBoldFont;
                PdfFont smallBoldFont;
                PdfFont defaultFont2;
                PdfFont h1Font2;
                int arrayIndex;
                // Regular and bold built-in fonts are used for plain text. defaultFont2 and
                // h1Font2 always use the double-width-capable font, because the run splitter
                // switches to them for double-width runs.
                if (!containsExtendedChars) {
                    titleFont    = new PdfFont(writer, FontType.REGULAR);
                    h1Font           = new PdfFont(writer, FontType.BOLD);
                    defaultFont      = new PdfFont(writer, FontType.REGULAR);
                    defaultBoldFont        = new PdfFont(writer, FontType.BOLD);
                    smallBoldFont = new PdfFont(writer, FontType.BOLD);
                    defaultFont2     = new PdfFont(writer, "STHeitiSC-Light");
                    h1Font2       = new PdfFont(writer, "STHeitiSC-Light");
                    arrayIndex=0;
                }
                else {
                    titleFont    = new PdfFont(writer, "STHeitiSC-Light");
                    h1Font           = new PdfFont(writer, "STHeitiSC-Light");
                    defaultFont      = new PdfFont(writer, "STHeitiSC-Light");
                    defaultBoldFont        = new PdfFont(writer, "STHeitiSC-Light");
                    smallBoldFont  = new PdfFont(writer, "STHeitiSC-Light");
                    defaultFont2     = new PdfFont(writer, "STHeitiSC-Light");
                    h1Font2       = new PdfFont(writer, "STHeitiSC-Light");
                    arrayIndex=1;
                }

                titleFont.setSize(titlesArray[arrayIndex]);
                h1Font.setSize(headerArray[arrayIndex]);
                defaultFont.setSize(itemsArray[arrayIndex]);
                defaultBoldFont.setSize(itemsArray[arrayIndex]);
                smallBoldFont.setSize(titlesArray[arrayIndex]);
                defaultFont2.setSize(itemsArray[arrayIndex]);
                h1Font2.setSize(headerArray[arrayIndex]);

                // Layout starts 52 points from the top and currentY grows down the page. 680 is
                // the point where the code starts a new page.
                double currentY = 52;
                double padding = 10;

                //Company Logo
                String imgCompanyLogoPath = RegisterActivity.preferences.getString("company_logo", "");
                // A logo path of more than three characters is drawn centred as if 150 wide, and
                // text then starts below the logo's height plus 52. An unreadable logo is skipped
                // silently.
                if (imgCompanyLogoPath.length() > 3) {
                    try {
                        FileInputStream inputImg = new FileInputStream(imgCompanyLogoPath);
                        PdfImage img = new PdfImage(writer, inputImg);
                        final float imgwidth = 150;
                        img.x = (float) ((content.getPageWidth() - imgwidth) / 2);
                        img.y = 52;
                        currentY = img.height
                                + 52;

                        img.draw(content);
                    }
                    catch (Exception ex) {

                    }
                }

                String h1Text=RegisterActivity.header;
                double currentX=30;

                PdfText h1 = new PdfText(h1Font, h1Text);
                // The header is centred by measuring the whole text in the header font before it
                // is split into runs.
                final double x1=(content.getPageWidth() - h1.font.measure(h1.text)) / 2;
                double y1=currentY
                        + h1.font.height();
                // The text is cleared so that the run-splitting loop below can fill it one run at
                // a time.
                h1.text="";
                currentX=x1;
                // Splits the header into runs of double-width and other characters. On each change
                // of kind, the run so far is drawn at currentX, currentX moves by its measured
                // width, and a new text object in the font for the next kind starts. For "AB中文",
                // "AB" is drawn in the regular font and "中文" right after it in the double-width
                // font.
                if (GsmTextEncoder.containsCjk(h1Text)) {
                    // draw each run of CJK or other characters with its own font
                    final ByteArrayInputStream bytestream=new ByteArrayInputStream(h1Text.getBytes());
                    final BufferedReader br=new BufferedReader(new InputStreamReader(bytestream));
                    final StringBuilder sb=new StringBuilder();
                    boolean isOrphanDoublebyte=false;
                    boolean wasCjk=false;
                    boolean isFirstIteration=true;
                    boolean isEng;
                    int charcode;
                    while((charcode = br.read()) != -1) {
                        if (GsmTextEncoder.isCjkChar((char)charcode)) {
                            isEng=false;
                            if (wasCjk) {
                                isOrphanDoublebyte=false;
                            }
                            else if (!isFirstIteration) {
                                isOrphanDoublebyte=true;
                            }
                            wasCjk=true;
                        }
                        else {
                            isEng=true;
                            if (!wasCjk) {
                                isOrphanDoublebyte=false;
                            }
                            else if (!isFirstIteration) {
                                isOrphanDoublebyte=true;
                            }
                            wasCjk=false;
                        }

                        if (isFirstIteration) {
                            isFirstIteration=false;
                            sb.append((char) charcode);
                        }
                        else if (isOrphanDoublebyte){
                            h1.text = sb.toString();
                            h1.x = (float) currentX;
                            h1.y = (float) y1;
                            h1.draw(content);
                            currentX += h1.font.measure(h1.text);

                            if (isEng) {
                                h1 = new PdfText(h1Font);
                            }
                            else {
                                h1=new PdfText(h1Font2);
                            }
                            sb.setLength(0);
                            sb.append((char) charcode);

                        }
                        else
                            sb.append((char) charcode);
                        // The growing run is redrawn after each character at the same position;
                        // the last draw shows the complete run.
                        h1.text = sb.toString();
                        h1.x = (float) currentX;
                        h1.y = (float) y1;
                        h1.draw(content);
                    }

                    br.close();

                }
                else {
                    h1.text = h1Text;
                    h1.x = (float) currentX;
                    h1.y = (float) y1;
                    h1.draw(content);
                }
                h1.draw(content);

                currentX = 30;
                // The next block starts one font height plus 10 points below the header baseline.
                currentY = h1.font.height() + y1 + 10;

                // The email text gets a leading newline and is centred using the regular font's
                // measure.
                String emailtext="\n"+ RegisterActivity.emailText;
                PdfText emailtextObj = new PdfText(defaultFont, emailtext);
                double x2=(content.getPageWidth() - emailtextObj.font.measure(emailtextObj.text)) / 2;
                double y2=currentY;
                if (GsmTextEncoder.containsCjk(emailtext)) {
                    final ByteArrayInputStream bytestream=new ByteArrayInputStream(emailtext.getBytes());
                    final BufferedReader br=new BufferedReader(new InputStreamReader(bytestream));
                    final StringBuilder sb=new StringBuilder();
                    boolean isOrphanDoublebyte=false;
                    boolean wasCjk=false;
                    boolean isFirstIteration=true;
                    boolean isEng;
                    int charcode;
                    while ((charcode = br.read())!= -1) {
                        if (GsmTextEncoder.isCjkChar((char)charcode)) {
                            isEng=false;
                            if (wasCjk) {
                                isOrphanDoublebyte=false;
                            }
                            else if (!isFirstIteration) {
                                isOrphanDoublebyte=true;
                            }
                            wasCjk=true;
                        }
                        else {
                            isEng=true;
                            if (!wasCjk) {
                                isOrphanDoublebyte=false;
                            }
                            else if (!isFirstIteration) {
                                isOrphanDoublebyte=true;
                            }
                            wasCjk=false;
                        }

                        if (isFirstIteration) {
                            isFirstIteration=false;
                            sb.append((char) charcode);
                        }
                        else if (isOrphanDoublebyte){
                            emailtextObj.text = sb.toString();
                            emailtextObj.x = (float) x2;
                            emailtextObj.y = (float) y2;
                            emailtextObj.draw(content);
                            x2 += emailtextObj.font.measure(emailtextObj.text);

                            if (isEng) {
                                emailtextObj = new PdfText(defaultFont);
                            }
                            else {
                                emailtextObj =new PdfText(defaultFont2);
                            }
                            sb.setLength(0);
                            sb.append((char) charcode);

                        }
                        else
                            sb.append((char) charcode);
                        emailtextObj.text = sb.toString();
                        emailtextObj.x = (float) x2;
                        emailtextObj.y = (float) y2;
                        emailtextObj.draw(content);
                    }
                    br.close();
                }
                else {
                    emailtextObj.text = emailtext;
                    emailtextObj.x = (float) x2;
                    emailtextObj.y = (float) y2;
                    emailtextObj.draw(content);
                }
                // The date line comes 10 points below the email text, centred on the page.
                currentY =emailtextObj.font.height() + y2+10 ;
                PdfText datetextObj = new PdfText(defaultFont, printdate);
                datetextObj.font = defaultFont;
                datetextObj.x = (float) ((content.getPageWidth() / 2) - (datetextObj.font.measure(datetextObj.text) / 2));
                datetextObj.y = (float) currentY;
                datetextObj.draw(content);
                currentY += datetextObj.font.height() + padding;

                // Store lines start at x 30 with one line each. Double-width lines are split into
                // runs the same way as the header.
                for (int ctr = 0; ctr < storeValues.length; ctr++) {
                    PdfText textObj = new PdfText(defaultFont, storeValues[ctr]);
                    currentX=30;
                    if (GsmTextEncoder.containsCjk(storeValues[ctr])) {
                        final ByteArrayInputStream bytestream=new ByteArrayInputStream(storeValues[ctr].getBytes());
                        final BufferedReader br=new BufferedReader(new InputStreamReader(bytestream));
                        final StringBuilder sb=new StringBuilder();
                        boolean isOrphanDoublebyte=false;
                        boolean wasCjk=false;
                        boolean isFirstIteration=true;
                        boolean isEng;
                        int charcode;
                        while ((charcode = br.read())!= -1) {
                            if (GsmTextEncoder.isCjkChar((char)charcode)) {
                                isEng=false;
                                if (wasCjk) {
                                    isOrphanDoublebyte=false;
                                }
                                else if (!isFirstIteration) {
                                    isOrphanDoublebyte=true;
                                }
                                wasCjk=true;
                            }
                            else {
                                isEng=true;
                                if (!wasCjk) {
                                    isOrphanDoublebyte=false;
                                }
                                else if (!isFirstIteration) {
                                    isOrphanDoublebyte=true;
                                }
                                wasCjk=false;
                            }

                            if (isFirstIteration) {
                                isFirstIteration=false;
                                sb.append((char) charcode);
                            }
                            else if (isOrphanDoublebyte){
                                textObj.text = sb.toString();
                                textObj.x = (float) currentX;
                                textObj.y = (float) currentY;
                                textObj.draw(content);
                                currentX += textObj.font.measure(textObj.text);

                                if (isEng) {
                                    textObj = new PdfText(defaultFont);
                                }
                                else {
                                    textObj=new PdfText(defaultFont2);
                                }
                                sb.setLength(0);
                                sb.append((char) charcode);

                            }
                            else
                                sb.append((char) charcode);
                            textObj.text = sb.toString();
                            textObj.x = (float) currentX;
                            textObj.y = (float) currentY;
                            textObj.draw(content);
                        }
                        br.close();
                    }
                    else {
                        textObj.text = storeValues[ctr];
                        textObj.x = 30;
                        textObj.y = (float) currentY;
                        textObj.draw(content);
                    }
                    // The line advance uses the font of the last run drawn on that line.
                    currentY += textObj.font.height();

                }
                currentX = 30;
                // A 30-point gap separates the store lines from the column header.
                currentY = currentY + 30;


                // The header object is kept, so the page breaks below can redraw it at y 52 on
                // each new page.
                PdfText columnHeaderText = new PdfText(defaultBoldFont, columnPrefix);
                columnHeaderText.font = defaultBoldFont;
                columnHeaderText.x = (float) currentX;
                columnHeaderText.y = (float) currentY;
                columnHeaderText.draw(content);
                currentY += columnHeaderText.font.height() + padding;


                // For each order item; a full page repeats the column header on a new page
                PdfText printTextObj = new PdfText(defaultFont);
                if (printValues.length > 0) {

                    for (int ctr = 0; ctr < printValues.length; ctr++) {
                        currentX = 30;
                        if (GsmTextEncoder.containsCjk(printValues[ctr])) {
                            final ByteArrayInputStream bytestream=new ByteArrayInputStream(printValues[ctr].getBytes());
                            final BufferedReader br=new BufferedReader(new InputStreamReader(bytestream));
                            final StringBuilder sb=new StringBuilder();
                            boolean isOrphanDoublebyte=false;
                            boolean wasCjk=false;
                            boolean isFirstIteration=true;
                            boolean isEng;
                            int charcode;
                            while ((charcode = br.read())!= -1) {
                                if (GsmTextEncoder.isCjkChar((char)charcode)) {
                                    isEng=false;
                                    if (wasCjk) {
                                        isOrphanDoublebyte=false;
                                    }
                                    else if (!isFirstIteration) {
                                        isOrphanDoublebyte=true;
                                    }
                                    wasCjk=true;
                                }
                                else {
                                    isEng=true;
                                    if (!wasCjk) {
                                        isOrphanDoublebyte=false;
                                    }
                                    else if (!isFirstIteration) {
                                        isOrphanDoublebyte=true;
                                    }
                                    wasCjk=false;
                                }

                                if (isFirstIteration) {
                                    isFirstIteration=false;
                                    sb.append((char) charcode);
                                }
                                else if (isOrphanDoublebyte){
                                    printTextObj.text = sb.toString();
                                    printTextObj.x = (float) currentX;
                                    printTextObj.y = (float) currentY;
                                    printTextObj.draw(content);
                                    currentX += printTextObj.font.measure(printTextObj.text);

                                    if (isEng) {
                                        printTextObj = new PdfText(defaultFont);
                                    }
                                    else {
                                        printTextObj=new PdfText(defaultFont2);
                                    }
                                    sb.setLength(0);
                                    sb.append((char) charcode);

                                }
                                else
                                    sb.append((char) charcode);
                                printTextObj.text = sb.toString();
                                printTextObj.x = (float) currentX;
                                printTextObj.y = (float) currentY;
                                printTextObj.draw(content);
                            }
                            br.close();
                        }
                        else {
                            printTextObj.text = printValues[ctr];
                            printTextObj.x = 30;
                            printTextObj.y=(float) currentY;
                            printTextObj.draw(content);
                        }
                        currentY += printTextObj.font.height();
                        // Past 680 points a new A4 page is started, the column header is redrawn
                        // at 52, and the items continue below it.
                        if ((currentY) > 680) {
                            content = new PdfContentWriter(writer, PageSizes.A4_SIZE);
                            columnHeaderText.x = 30;
                            columnHeaderText.y = 52;
                            columnHeaderText.draw(content);
                            currentY =columnHeaderText.font.height()
                                    + 52 + padding;
                        }
                    }

                    currentY += padding;
                }



                // Starts a new page before the totals when fewer than 140 points plus the 30
                // margin remain. At currentY 520, 30 + 520 + 140 = 690 is above 680, so the totals
                // move to a new page.
                if (30+(currentY) + 140 > 680) {
                    content = new PdfContentWriter(writer, PageSizes.A4_SIZE);
                    columnHeaderText.x = 30;
                    columnHeaderText.y=52;
                    columnHeaderText.draw(content);
                    currentY=columnHeaderText .font.height()+52+padding;
                }


                // order totals
                for (int ctr = 0; ctr < printTotalValues.length; ctr++) {
                    PdfText totalTextObj = new PdfText(defaultFont, printTotalValues[ctr]);

                    currentX = 30;
                    // Null slots in the totals array are skipped and take no vertical space.
                    if (printTotalValues[ctr] != null) {
                        if (GsmTextEncoder.containsCjk(printTotalValues[ctr])) {
                            final ByteArrayInputStream bytestream=new ByteArrayInputStream(printTotalValues[ctr].getBytes());
                            final BufferedReader br=new BufferedReader(new InputStreamReader(bytestream));
                            final StringBuilder sb=new StringBuilder();
                            boolean isOrphanDoublebyte=false;
                            boolean wasCjk=false;
                            boolean isFirstIteration=true;
                            boolean isEng;
                            int charcode;

                            while((charcode = br.read()) != -1) {
                                if (GsmTextEncoder.isCjkChar((char)charcode)) {
                                    isEng=false;
                                    if (wasCjk) {
                                        isOrphanDoublebyte=false;
                                    }
                                    else if (!isFirstIteration) {
                                        isOrphanDoublebyte=true;
                                    }
                                    wasCjk=true;
                                }
                                else {
                                    isEng=true;
                                    if (!wasCjk) {
                                        isOrphanDoublebyte=false;
                                    }
                                    else if (!isFirstIteration) {
                                        isOrphanDoublebyte=true;
                                    }
                                    wasCjk=false;
                                }

                                if (isFirstIteration) {
                                    isFirstIteration=false;
                                    sb.append((char) charcode);
                                }
                                else if (isOrphanDoublebyte){
                                    totalTextObj.text = sb.toString();
                                    totalTextObj.x = (float) currentX;
                                    totalTextObj.y = (float) currentY;
                                    totalTextObj.draw(content);
                                    currentX += totalTextObj.font.measure(totalTextObj.text);

                                    if (isEng) {
                                        totalTextObj = new PdfText(defaultFont);
                                    }
                                    else {
                                        totalTextObj = new PdfText(defaultFont2);
                                    }
                                    sb.setLength(0);
                                    sb.append((char) charcode);

                                }
                                else
                                    sb.append((char) charcode);
                                totalTextObj.text = sb.toString();
                                totalTextObj.x = (float) currentX;
                                totalTextObj.y = (float) currentY;
                                totalTextObj.draw(content);
                            }
                            br.close();
                        }
                        else {
                            totalTextObj.text = printTotalValues[ctr];
                            totalTextObj.x = 30;
                            totalTextObj.y = (float) currentY;
                            totalTextObj.draw(content);
                        }
                        currentY += totalTextObj.font.height();

                    }
                }
                // A new page is started before the thank-you line when currentY is above 550,
                // since 30 + currentY + 100 must stay within 680.
                if (30+(currentY) + 100 > 680) {
                    content = new PdfContentWriter(writer, PageSizes.A4_SIZE);
                    columnHeaderText.x = 30;
                    columnHeaderText.y=52;
                    columnHeaderText.draw(content);
                    currentY=columnHeaderText .font.height()+52+padding;
                }
                currentY += padding + 20;

                // The thank-you line is centred in the bold header font.
                PdfText subHeaderText = new PdfText(h1Font, getResources().getString(R.string.thank_you));
                subHeaderText.font = h1Font;

                subHeaderText.x = (float) (content.getPageWidth() / 2) - (subHeaderText.font.measure(subHeaderText.text) / 2);
                subHeaderText.y = (float) currentY;
                currentY += subHeaderText.font.height() + padding;

                subHeaderText.draw(content);

                //company website url
                String imgCompanyURLPath = RegisterActivity.preferences.getString("company_url", "");
                if (imgCompanyURLPath.length()>0) {
                    if (imgCompanyURLPath.contains("http"))
                        try {
                            File mediaImageStorageDir ;

                            if (!isLegacyStorage) {
                                mediaImageStorageDir = new File(App.context.getFilesDir(), "superfastpos_images");
                            } else {
                                mediaImageStorageDir = new File(
                                        Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_DOWNLOADS),
                                        "superfastpos_images");
                            }
                            mediaImageStorageDir.mkdirs();
                            String imgComURLPath = mediaImageStorageDir.getPath();

                            if (mediaImageStorageDir.exists()) {

                                String qrCodePath=imgComURLPath.toString()+"/"+"websiteqrcode.png";
                                FileInputStream inputImgURL = new FileInputStream(qrCodePath);
                                PdfImage imgComURL= new PdfImage(writer,inputImgURL);
                                final float imgURLwidth=100;
                                imgComURL.x =  (float) ((content.getPageWidth() - imgURLwidth) / 2);
                                imgComURL.y = (float) currentY;
                                currentY = imgComURL.height+ currentY + padding;
                                imgComURL.draw(content);
                                //company url text
                                PdfText subURLText = new PdfText(titleFont, imgCompanyURLPath);
                                // The URL text is drawn underlined, with colour 255 and the URL
                                // set as its link.
                                subURLText.color= 255;
                                subURLText.underline=true;
                                subURLText.link=imgCompanyURLPath;

                                subURLText.x = (float) (content.getPageWidth() / 2) - (subURLText.font.measure(subURLText.text) / 2);
                                subURLText.y = (float) currentY;
                                currentY += subURLText.font.height() + padding;
                                subURLText.draw(content);

                            }
                        }
                        catch (Exception ex) {
                        }
                }


                // Two footer lines at x 30 credit the generating app and link to its site.
                PdfText subURLText = new PdfText(titleFont, getResources().getString(R.string.generated_by));
                subURLText.color= 255;
                subURLText.underline=true;
                subURLText.link="http://www.receipt-app.example";
                subURLText.x = 30;
                subURLText.y = (float) currentY;
                currentY += subURLText.font.height() + padding;

                subURLText.draw(content);
                subURLText = new PdfText(titleFont, getResources().getString(R.string.sfpurl));
                subURLText.color= 255;
                subURLText.underline=true;
                subURLText.link="http://www.receipt-app.example";
                subURLText.x = 30;
                subURLText.y = (float) currentY;
                subURLText.draw(content);

                // The PDF is finished, flushed and closed before it is shared, so the receiving
                // app reads a complete file.
                writer.finish();
                writer.flush();
                output.close();

                Intent i = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                // The recipient is filled in only when the order's customer has an email;
                // otherwise the user picks one.
                if (clientEmail.length()>0) {
                    String[] to = {clientEmail};
                    i.putExtra(Intent.EXTRA_EMAIL,to);
                }

                i.setType("application/*");
                i.putExtra(Intent.EXTRA_SUBJECT, prefix + " "+getResources().getString(R.string.fromword)+" " + RegisterActivity.header);
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.your_receipt_from)+" " + RegisterActivity.header
                        + " "+getResources().getString(R.string.is_attachedword)+" \n\n\n"+getResources().getString(R.string.generated_by_sfpsite));
                // The read grant lets the chosen app open the attached content URI.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (isLegacyStorage) {
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            App.context,
                            "au.com.dradetro.android.espresso.fileprovider",
                            file));
                }
                // A chooser is shown, so the user picks which app sends the receipt.
                startActivity(Intent.createChooser(i, getResources().getString(R.string.send_to)));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed again whatever happened above. A second close of a stream
                // that is already closed has no effect.
                try {
                    if (output != null) output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cuts the string to maxlen characters, then pads it with spaces on the right to exactly
     * maxlen: ("Tea", 6) gives "Tea   " and ("Espresso", 4) gives "Espr". With maxlen 0 the result
     * is an empty string. maxlen must not be negative.
     */
    private static String padRight(String str, int maxlen) {
        String pad = str;
        if (str.length()>maxlen) {
            pad=pad.substring(0,maxlen);
        }
        if (maxlen > 0) {
            pad = String.format("%1$-" + maxlen + "s", pad);
        }
        return pad;
    }

    /**
     * Cuts the string to maxlen characters, then pads it with spaces on the left to exactly
     * maxlen, which right-aligns amounts: ("4.50", 8) gives "    4.50". maxlen must not be
     * negative.
     */
    private static String padLeft(String str, int maxlen) {
        String pad = str;
        if (str.length()>maxlen) {
            pad= pad.substring(0,maxlen);
        }
        if (maxlen > 0) {
            pad = String.format("%1$" + maxlen + "s", pad);
        }
        return pad;
    }


}
