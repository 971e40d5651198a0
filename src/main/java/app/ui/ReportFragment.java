/*
 * Shows sales totals by customer for a date range, either as a list of rows per customer and time
 * interval or as a chart of each customer's sales. Loader 0 fills the list adapter and loader 1
 * builds the chart. Each query is built from the shared start and end times on ReportActivity, the
 * static intervalSql and the orderBy field. The static listVisible flag picks the visible view:
 * refreshView toggles or reapplies it, and onLoadFinished applies it again after loading. Date
 * picker results arrive in onActivityResult, which stores the time, rebuilds intervalSql and
 * reloads the visible view.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.ReportActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ReportFragment extends Fragment implements LoaderManager.LoaderCallbacks{

    private View rootView;
    private TextView fromDateView, toDateView, intervalTitleView, quantityTitleView, descTitleView, totalSalesView, totalMarginView;
    private ImageButton reportOrGraphButton, exportButton;
    private ListView productTotalsList;
    private LinearLayout titlesRow;
    private ProgressBar progressBar;
    private RelativeLayout chartsLayout;
    /**
     * Default analytics screen name; onAttach replaces it with a string resource before onStart
     * sends the screen view.
     */
    private String screenName = ReportFragment.class.getSimpleName();
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Static, so all instances share it; onCreateView sets it to 18 scaled pixels converted to
     * pixels, which is 36 at a scaled density of 2.
     */
    private static float textSize;
    CurrencyFormat store = CurrencyFormat.reload();
    Spinner groupingSpinner;
    SimpleCursorAdapter totalsAdapter;
    /**
     * Static SQL expression that becomes the "interval" column of both queries; a new grouping
     * only takes effect once buildIntervalSql has rebuilt it before a loader is created or
     * restarted.
     */
    static String intervalSql;
    /**
     * Static, so the choice between list (true) and chart (false) outlives this fragment instance.
     */
    static boolean listVisible=true;

    String orderByCustomer = "customer ASC, ";
    String orderByInterval = "interval ASC";
    /**
     * Starts as "customer ASC, interval ASC"; both loaders pass this field unchanged as their sort
     * order.
     */
    String orderBy = orderByCustomer + orderByInterval;

    /**
     * Static entry point that flips between list and chart and reloads data for the newly shown
     * view.
     */
    static void toggleReportView(ReportFragment fragment) {
        fragment.refreshView(true);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Both loaders deliver Cursor results, so the untyped data is cast here.
        Cursor itemsCursor = (Cursor) data;
        final int loaderId = loader.getId();
        switch (loaderId) {
            case 0:
                // swapCursor hands back the old cursor without closing it; the loader owns both
                // cursors.
                totalsAdapter.swapCursor(itemsCursor);
                break;
            case 1:
                // With no rows the previous chart is cleared and the toggle button's visibility is
                // left unchanged.
                if (itemsCursor.getCount() == 0){
                    chartsLayout.removeAllViews();
                } else {
                    final NumberFormat currencyFormat = NumberFormat.getNumberInstance();
                    final ChartStyle chartStyle = new ChartStyle();
                    AxisLabelStyle axisStyle;
                    int[] values;
                    String[] labels;
                    int index=0;
                    chartStyle.series.clear();
                    final ChartSeries series = new ChartSeries(getResources().getString(R.string.sales));
                    // Colors are cycled by (item count - 1) % 6; if a seventh value makes the
                    // count 7, index 0 is used and green repeats.
                    int[] colors = {Color.GREEN, Color.BLUE, Color.MAGENTA, Color.RED, Color.DKGRAY, Color.BLACK};
                    series.clearSeries();
                    int totalRows = itemsCursor.getCount();
                    values = new int[totalRows];
                    labels = new String[totalRows];
                    itemsCursor.moveToFirst();
                    while (index < totalRows) {
                        // In loader 1's projection column 1 is "customer" and column 4 is
                        // "amount". The int cast truncates, so a total of 12.75 is plotted as 12.
                        values[index] = (int) itemsCursor.getDouble(4);
                        labels[index] = itemsCursor.getString(1);
                        series.addValue(labels[index], values[index]);
                        index++;
                        // One axis style is added per row, so chartStyle.series ends up with as
                        // many styles as there are rows.
                        axisStyle = new AxisLabelStyle();
                        axisStyle.lineColor=colors[(series.getItemCount()-1)%6];
                        axisStyle.visible = true;
                        axisStyle.numberFormat = currencyFormat;
                        chartStyle.series.add(axisStyle);
                        itemsCursor.moveToNext();
                    }
                    // Ticks are 80% of the shared text size: 28.8 pixels when the text size is 36.
                    chartStyle.tickLength = (float) (textSize*.8);
                    chartStyle.tickColor = Color.BLACK;
                    chartStyle.lineWidth = -1;
                    chartStyle.showGrid = true;
                    chartStyle.titleSize = textSize;
                    chartStyle.valueSize = textSize;
                    chartStyle.title = getResources().getString(R.string.sales_graph_title);
                    chartStyle.showPoints = true;

                    // A new chart view is built on every load and replaces any earlier child of
                    // chartsLayout, so only one chart is shown at a time.
                    ImageZoomView chartsView = ChartFactory.createChart(getActivity(), series, chartStyle);
                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    chartsView.setLayoutParams(layoutParams);

                    if (chartsLayout.getChildCount() > 0){
                        chartsLayout.removeAllViews();
                    }
                    chartsLayout.addView(chartsView);
                    reportOrGraphButton.setVisibility(View.VISIBLE);
                }
            break;
        }
        // Runs after either loader finishes, so the view chosen by listVisible is shown whichever
        // loader delivered the data.
        progressBar.setVisibility(View.GONE);
        if (listVisible){
            productTotalsList.setVisibility(View.VISIBLE);
            chartsLayout.setVisibility(View.GONE);
            titlesRow.setVisibility(View.VISIBLE);
        } else {
            productTotalsList.setVisibility(View.GONE);
            chartsLayout.setVisibility(View.VISIBLE);
            titlesRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as orderBy and the adapter across configuration
        // changes.
        setRetainInstance(true);
        // Ensures a non-empty range before any query runs: if the start equals or follows the end,
        // the start moves back one day.
        if (! ReportActivity.startTime.before(ReportActivity.endTime)){
            ReportActivity.startTime.add(Calendar.DATE, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated with PosPrintTheme applied over the activity's context.
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PosPrintTheme));
        rootView = themedInflater.inflate(R.layout.producttotalsfragment, container, false);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getActivity().getResources().getDisplayMetrics());
        fromDateView = (TextView) rootView.findViewById(R.id.fromDatetime);
        toDateView = (TextView) rootView.findViewById(R.id.toDatetime);
        intervalTitleView = (TextView) rootView.findViewById(R.id.intervalTitle);
        quantityTitleView = (TextView) rootView.findViewById(R.id.quantityTitle);
        descTitleView = (TextView) rootView.findViewById(R.id.descTitle);
        totalSalesView = (TextView) rootView.findViewById(R.id.totalSales);
        totalMarginView = (TextView) rootView.findViewById(R.id.totalMargin);
        progressBar = (ProgressBar) rootView.findViewById(R.id.productSpinner);
        productTotalsList = (ListView) rootView.findViewById(R.id.productTotals);
        chartsLayout = (RelativeLayout) rootView.findViewById(R.id.chartsRelativeLayout);
        titlesRow = (LinearLayout) rootView.findViewById(R.id.titlesRow);
        reportOrGraphButton = (ImageButton) rootView.findViewById(R.id.reportOrGraphBtn);
        exportButton = (ImageButton) rootView.findViewById(R.id.exportBtn);
        exportButton.setOnClickListener(new SalesByCustomerClickListener(this));
        reportOrGraphButton.setOnClickListener(new ExportClickListener4(this));
        fromDateView.setOnClickListener(new OnTrueClickListener(this));
        toDateView.setOnClickListener(new OnFalseClickListener(this));
        descTitleView.setOnClickListener(new CustomerSortToggleListener(this));
        intervalTitleView.setOnClickListener(new SortByIntervalListener(this));
        quantityTitleView.setOnClickListener(new SortByQuantityListener(this));
        totalSalesView.setOnClickListener(new SortClickListener(this));
        totalMarginView.setOnClickListener(new SortToggleListener4(this));
        reportOrGraphButton.setVisibility(View.VISIBLE);
        exportButton.setVisibility(View.VISIBLE);

        groupingSpinner = (Spinner) rootView.findViewById(R.id.groupingOption);
        ArrayAdapter<CharSequence> groupingAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.groupingOptions,
                R.layout.groupingspinnerstyle);
        groupingAdapter.setDropDownViewResource(R.layout.groupingspinnerstyle);
        groupingSpinner.setAdapter(groupingAdapter);
        // Must run before buildIntervalSql below, because that method reads the spinner's selected
        // position.
        groupingSpinner.setSelection(ReportActivity.reportGrouping);
        groupingSpinner.setOnItemSelectedListener(new ReportGroupingListener2(this));

        // Built before the loaders start, because onCreateLoader splices it into both projections.
        intervalSql = buildIntervalSql();
        getLoaderManager().initLoader(1, null, this);

        // Columns are matched to row views by position: customer, interval, quantity, margin and
        // amount fill the five row fields in that order. TransactionViewBinder is consulted for
        // each column before the default binding.
        String[] fromColumns = {"customer", "interval", "quantity", "margin", "amount"};
        int[] toLayout = {R.id.totalDesc, R.id.interval, R.id.totalVolume, R.id.totalMargin, R.id.totalSales};
        // The adapter starts without a cursor; loader 0's result supplies one in onLoadFinished.
        totalsAdapter = new SimpleCursorAdapter(getActivity(), R.layout.producttotalsrow, null, fromColumns, toLayout, 0);
        totalsAdapter.setViewBinder(new TransactionViewBinder(this));
        productTotalsList.setAdapter(totalsAdapter);
        getLoaderManager().initLoader(0, null, this);

        // Return the root view
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Resources resources = getResources();
        // The screen name comes from a string resource, which needs the fragment to be attached
        // before it can be read.
        screenName = resources.getString(R.string.CustTotals);
    }


    /**
     * With forceRefesh true, flips listVisible, updates the views and the toggle icon, then
     * restarts the loader for the newly shown view. With false, it only reapplies the current
     * state and loads nothing. The toggle shows the graph icon while the list is visible and the
     * report icon while the chart is visible.
     */
    private void refreshView(boolean forceRefesh){
        if (forceRefesh){
            if (listVisible) {
                chartsLayout.setVisibility(View.VISIBLE);
                titlesRow.setVisibility(View.GONE);
                productTotalsList.setVisibility(View.GONE);
                groupingSpinner.setVisibility(View.GONE);
                reportOrGraphButton.setImageResource(R.drawable.ic_action_report);
                listVisible = false;
            } else {
                chartsLayout.setVisibility(View.GONE);
                titlesRow.setVisibility(View.VISIBLE);
                productTotalsList.setVisibility(View.VISIBLE);
                groupingSpinner.setVisibility(View.VISIBLE);
                reportOrGraphButton.setImageResource(R.drawable.ic_action_graph);
                listVisible = true;
            }
            // Checked after the flip, so it loads the view that has just become visible.
            if (listVisible){
                loadCustomerTotals();
            } else {
                loadGraphData();
            }
        } else {
            if (listVisible){
                chartsLayout.setVisibility(View.GONE);
                titlesRow.setVisibility(View.VISIBLE);
                productTotalsList.setVisibility(View.VISIBLE);
                groupingSpinner.setVisibility(View.VISIBLE);
                reportOrGraphButton.setImageResource(R.drawable.ic_action_graph);
            } else {
                chartsLayout.setVisibility(View.VISIBLE);
                titlesRow.setVisibility(View.GONE);
                productTotalsList.setVisibility(View.GONE);
                groupingSpinner.setVisibility(View.GONE);
                reportOrGraphButton.setImageResource(R.drawable.ic_action_report);
            }
        }
    }

    public void onStart() {
        super.onStart();
        // Sends an analytics screen view on every start, using the screenName set in onAttach.
        App application = (App) getActivity().getApplication();
        Tracker mTracker = application.getTracker(App.TrackerId.APP_TRACKER);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public void onResume() {
        super.onResume();
        // Re-syncs the spinner and both date labels with the shared ReportActivity state, which
        // may have changed while the fragment was paused.
        groupingSpinner.setSelection(ReportActivity.reportGrouping);
        fromDateView.setTag("isFrom");
        toDateView.setTag("isTo");
        fromDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE |
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        toDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE |
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        refreshView(false);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Both pickers are bounded by the current start and end times and differ only in their initial
     * time. The request code, 1 for the start date and 0 for the end date, tells onActivityResult
     * which time to update.
     */
    protected final void showDatePicker(Boolean isStartDate) {
        final Bundle args = new Bundle();
        if (isStartDate){
            args.putLong("minDate", ReportActivity.startTime.getTimeInMillis());
            args.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
            args.putLong("unixTime", ReportActivity.startTime.getTimeInMillis());
        }  else {
            args.putLong("minDate", ReportActivity.startTime.getTimeInMillis());
            args.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
            args.putLong("unixTime", ReportActivity.endTime.getTimeInMillis());
        }
        args.putBoolean("isStartDate", isStartDate);
        final DateTimePickerDialog dialogFragment = DateTimePickerDialog.newInstance();
        dialogFragment.setArguments(args);
        int requestCode = 0;
        if (isStartDate) {
            requestCode=1;
        }
        dialogFragment.setTargetFragment(this, requestCode);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a positive result code with data changes a time; even otherwise, the steps after
        // the switch still rebuild intervalSql and reload.
        if ((resultCode > 0) && (data != null)) {
            switch (requestCode) {
                case 0:
                    // A missing "unixTime" extra yields 0, the epoch.
                    ReportActivity.endTime.setTimeInMillis(data.getLongExtra("unixTime", 0L));
                    toDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE |
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    // commit writes the preference synchronously, so the stored value matches
                    // endTime once this returns.
                    ReportActivity.prefs.edit().putLong("endTimeInMillisecs", ReportActivity.endTime.getTimeInMillis()).commit();

                    break;
                case 1:
                    ReportActivity.startTime.setTimeInMillis(data.getLongExtra("unixTime", 0L));
                    fromDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE |
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    ReportActivity.prefs.edit().putLong("startTimeInMillisecs", ReportActivity.startTime.getTimeInMillis()).commit();
                    break;
            }
        }
        // Rebuilt on every result, so the reload uses the grouping currently selected in the
        // spinner.
        intervalSql = buildIntervalSql();

        if (listVisible){
            loadCustomerTotals();
        } else {
            loadGraphData();
        }
        refreshView(false);
    }

    /**
     * Maps the spinner position to a SQLite strftime expression on close_activity_date in local
     * time; rows with the same string fall into one interval. Positions 0 to 2 give hour of day,
     * weekday (0 is Sunday) and month without the year, so matching hours on different days are
     * combined. Positions 3 to 7 include the year, so each calendar hour, day, week, month or year
     * stays separate. Position 8 reaches down to the second. Any other position returns an empty
     * string.
     */
    final String buildIntervalSql(){
        final long id = groupingSpinner.getSelectedItemId();
        String sql="";
        final int position = groupingSpinner.getSelectedItemPosition();

        switch (position) {
            case 0: // Interval = Hour of Day
                sql = "strftime('%H',close_activity_date,'localtime')";
                break;
            case 1: // Interval = Day of week
                sql = "strftime('%w',close_activity_date,'localtime')";
                break;
            case 2: //Interval= Month of year
                sql = "strftime('%m',close_activity_date,'localtime')";
                break;
            case 3: //Interval = Hour
                sql = "strftime('%Y%m%W%d%H',close_activity_date,'localtime')";
                break;
            case 4: // Interval = Day
                sql="strftime('%Y%m%W%d',close_activity_date,'localtime')";
                break;
            case 5: // Interval = Week
                sql = "strftime('%Y%W',close_activity_date,'localtime')";
                break;
            case 6: // Interval = Month
                sql = "strftime('%Y%m',close_activity_date,'localtime')";
                break;
            case 7: //Interval= Year
                sql = "strftime('%Y',close_activity_date,'localtime')";
                break;
            case 8: // Interval = None
                sql = "strftime('%Y%m%d%H%M%S',close_activity_date,'localtime')";
                break;
        }
        return sql;
    }

    /**
     * Shows the progress bar and hides the list and chart while loader 0 restarts. restartLoader
     * makes onCreateLoader build a fresh query from the current dates, intervalSql and orderBy;
     * onLoadFinished then restores visibility.
     */
    public final void loadCustomerTotals(){
        progressBar.setVisibility(View.VISIBLE);
        productTotalsList.setVisibility(View.GONE);
        chartsLayout.setVisibility(View.GONE);
        titlesRow.setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(0,null,this);
    }

    /**
     * Does for the chart (loader 1) what loadCustomerTotals does for the list; the titles row
     * stays hidden because it belongs to the list.
     */
    public final void loadGraphData(){
        progressBar.setVisibility(View.VISIBLE);
        productTotalsList.setVisibility(View.GONE);
        chartsLayout.setVisibility(View.GONE);
        titlesRow.setVisibility(View.GONE);
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader cursorLoader = null;
        // Customers with no display name are grouped under this localized label, which is written
        // into the SQL as a quoted literal.
        final String casualLabel = getResources().getString(R.string.casual);

        switch (loaderId) {
            case 0:
                String[] projection;
                // The local zone offset is added so the bounds match strftime('%s', ...,
                // 'localtime'), which counts local clock time as epoch seconds. At +10 hours
                // (36,000,000 ms), 1,000,000,000,000 ms becomes 1,000,036,000 seconds after the
                // division below.
                final long startTimeMillis = ReportActivity.startTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis());
                final long endTimeMillis = ReportActivity.endTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis());
                final String customerWhere = "CASE WHEN customers.display_name IS NULL THEN '"+casualLabel+"' ELSE customers.display_name END as "
                        +"customer ";

                // Net line amount after discount, quantity*price*(1-discount_rate): 2 units at
                // 10.00 with discount 0.1 give 20 - 2 = 18.
                final String totalItemAmountCaseNoTax = "(quantity*order_items.price"
                        +"-quantity*order_items.price"
                        +" * order_items.discount_rate)";

                // Surcharge part; added to the net below it gives net*(1+surcharge_rate), so 18
                // with surcharge 0.05 becomes 18 + 0.9 = 18.9.
                final String totalItemPrice = "(" + totalItemAmountCaseNoTax + " * surcharge_rate)";

                final String totalItemTaxSql = "("+totalItemPrice +" + " + totalItemAmountCaseNoTax+")";

                // Non-taxable items carry no tax. If prices exclude tax, tax is amount*tax_rate;
                // if they include it, tax is amount - amount/(1+tax_rate). At rate 0.1 on 18.9,
                // that is 1.89 exclusive and about 1.72 inclusive.
                final String zeroTax = " CASE WHEN order_items.taxable=0 THEN 0 ELSE ";
                final String totalItemTax3 = zeroTax + " CASE WHEN flg_tax_incl=0 THEN "+totalItemTaxSql+"*tax_rate"
                        +" ELSE "+totalItemTaxSql+"-"+totalItemTaxSql+"/(1+tax_rate) END END ";
                // Sales amount per line: tax-exclusive prices get the tax added (18.9 + 1.89 =
                // 20.79), while tax-inclusive prices stay at 18.9. Margin subtracts quantity*cost
                // from this same amount.
                final String sellPriceCaseIncl = "CASE WHEN flg_tax_incl=0" + " THEN "+totalItemTaxSql + "+" + totalItemTax3;
                final String sellPriceCase = sellPriceCaseIncl + " ELSE ";
                final String sellPriceCase2 = sellPriceCase + totalItemTaxSql + " END ";

                final String totalSalesAmount = "SUM( " + sellPriceCase2 + ") AS "
                        +"amount";

                // The "_id" alias is the row id column the cursor adapter requires; the other
                // columns are looked up by their aliases.
                projection = new String[]{
                        "order_items.rowid AS _id",
                        customerWhere,
                        intervalSql +" AS interval",
                        "SUM(quantity) AS quantity",
                        totalSalesAmount,
                        "Datetime(close_activity_date,'localtime') AS order_total_date",
                        totalItemTax3 + " AS item_total_tax",
                        "SUM("+sellPriceCase2+"-quantity*"
                                +"order_items.cost) AS margin",
                        "SUM(quantity*order_items.cost) AS order_total_cost"
                };
                // The closing parenthesis after the second placeholder and the open one before
                // "interval" only balance if the selection is wrapped in parentheses when the
                // query is assembled. That places the GROUP BY after the WHERE clause, giving one
                // row per customer and interval.
                String selection = "strftime('%s',close_activity_date,'localtime')>=? " +
                        "AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY " +
                        "customer, (interval ";
                // Bounds are whole seconds, to match strftime('%s').
                final String[] selectionArgs = {startTimeMillis / 1000 + "", endTimeMillis / 1000 + ""};
                String sortOrder = orderBy;
                cursorLoader = new CursorLoader(getActivity(),
                        DataProvider.settingsUri, projection, selection, selectionArgs, sortOrder);
                break;
            case 1:
                // Same range and amount formulas as the list query, but without the tax and cost
                // columns.
                final long startTimeMillis2 = ReportActivity.startTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis());
                final long endTimeMillis2 = ReportActivity.endTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis());
                String customerWhere2 = "CASE WHEN customers.display_name IS NULL THEN '"+casualLabel+"' ELSE display_name " +
                        "END as customer ";

                final String totalItemAmountCaseNoTax2 = "(quantity*order_items.price"
                        +"-quantity*order_items.price"
                        +" * order_items.discount_rate)";

                final String totalItemPrice2 = "(" + totalItemAmountCaseNoTax2 + " * surcharge_rate)";

                final String totalItemTaxSql2 = "("+totalItemPrice2 +" + " + totalItemAmountCaseNoTax2+")";
                final String zeroTax2 = " CASE WHEN order_items.taxable=0 THEN 0 ELSE ";
                final String totalItemTax4 = zeroTax2 + " CASE WHEN flg_tax_incl=0 THEN "+totalItemTaxSql2+"*tax_rate"
                        +" ELSE "+totalItemTaxSql2+"-"+totalItemTaxSql2+"/(1+tax_rate) END END ";
                final String sellPriceCaseIncl2 = "CASE WHEN flg_tax_incl=0" + " THEN "+totalItemTaxSql2 + "+" + totalItemTax4;
                final String sellPriceCase3 = sellPriceCaseIncl2 + " ELSE ";
                final String sellPriceCase4 = sellPriceCase3 + totalItemTaxSql2 + " END ";
                final String totalSalesAmount2 = "SUM( " + sellPriceCase4 + ") AS "
                        +"amount";

                projection = new String[]{
                        "order_items.rowid AS _id",
                        customerWhere2,
                        intervalSql +" AS interval",
                        "SUM(quantity) AS quantity",
                        totalSalesAmount2,
                        "Datetime(close_activity_date,'localtime') AS order_total_date",
                        "SUM("+sellPriceCase4+"-quantity*"
                        +"order_items.cost) AS margin"
                };
                // selection and sortOrder share the switch block's scope with case 0, so they are
                // reassigned here. Grouping by customer alone yields one chart point per customer
                // with its total over the range.
                selection = "strftime('%s',close_activity_date,'localtime')>=? " +
                                "AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY " +
                                "(customer "
                                ;
                final String[] selectionArgs2 = {startTimeMillis2 / 1000 + "", endTimeMillis2 / 1000 + ""};
                sortOrder = orderBy;
                cursorLoader = new CursorLoader(getActivity(),
                        DataProvider.settingsUri, projection, selection, selectionArgs2, sortOrder);
                break;
        }
        // Reapplies the current view mode each time a query is built.
        refreshView(false);
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only loader 0's cursor is held by an adapter, so it is the only one released here.
        switch (loader.getId()){
            case 0:
                totalsAdapter.swapCursor(null);
                break;
        }
    }

}
