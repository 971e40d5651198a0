/*
 * Builds a sales report that totals order items by department and a chosen time interval, shown
 * either as a table or as a department chart. Two cursor loaders query the same provider URI:
 * loader 0 feeds the table adapter and loader 1 builds the chart. Both read the static intervalSql
 * and the start and end Calendars held on ReportActivity, so intervalSql must be rebuilt before a
 * loader is started or restarted. Date edits go through a picker dialog whose result comes back
 * through onActivityResult, is saved to preferences, and reloads whichever view is showing; the
 * static showTable flag picks that view.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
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

public class SalesReportFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Label and chart text size in pixels, set in onCreateView from 18sp; at a display scale of 2
	 * this is 36 px.
	 */
	private static float textSize;
    /**
     * Static, so the table-or-chart choice outlives this instance and is shared by every instance;
     * true means the table is shown.
     */
    static boolean showTable = true;
	
    private String title = SalesReportFragment.class.getSimpleName();
	private View rootView;
	private TextView totalSalesText;
	private TextView totalMarginText;
    private final Calendar calendar = Calendar.getInstance();
    CurrencyFormat currencyFormat = CurrencyFormat.reload();
	private ProgressBar progressBar;
	private TextView fromDateText;
    private TextView toDateText;
    private ListView productTotalsList;
    private ImageButton reportOrGraphButton;
    private RelativeLayout chartsLayout;
    /**
     * Both loaders use orderBy, giving "department ASC, interval ASC", so table rows for one
     * department sit together in time order.
     */
    String orderByDept = "department ASC, ";
	String orderByInterval = "interval ASC";
    String orderBy = orderByDept+orderByInterval;
	private TextView descTitle;
	private TextView intervalTitle;
	private TextView quantityTitle;
	private LinearLayout titlesRow;
	Spinner groupingSpinner;
	private ImageButton exportButton;
	SimpleCursorAdapter totalsAdapter;
	
	/**
	 * SQL expression for the interval column, read by onCreateLoader; it stays null until
	 * buildIntervalExpression has run.
	 */
	static String intervalSql;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields and views across a configuration change
        // instead of rebuilding the fragment.
        setRetainInstance(true);
        
        // Make sure start time is before End time.
        if (!ReportActivity.startTime.before(ReportActivity.endTime))
        {
        	// A start time that is not before the end time is moved back one day; equal start and
        	// end times become a one-day range.
        	ReportActivity.startTime.add(Calendar.DATE, -1);
        }                
    }
 
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PosPrintTheme);
    	inflater = inflater.cloneInContext(wrapper);
    	// Inflating through the themed wrapper applies the PosPrintTheme style to every view in
    	// this layout.
    	rootView = inflater.inflate(R.layout.producttotalsfragment, container, false);
		
		//Dynamically resize text based upon screen size
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getActivity().getResources().getDisplayMetrics());
		
		// Find the views we want in the layout
    	fromDateText = (TextView)rootView.findViewById(R.id.fromDatetime);
    	toDateText = (TextView)rootView.findViewById(R.id.toDatetime);
        intervalTitle = (TextView)rootView.findViewById(R.id.intervalTitle);
        quantityTitle = (TextView)rootView.findViewById(R.id.quantityTitle);
        descTitle = (TextView)rootView.findViewById(R.id.descTitle);
		totalSalesText = (TextView)rootView.findViewById(R.id.totalSales);
        totalMarginText = (TextView)rootView.findViewById(R.id.totalMargin);
        progressBar = (ProgressBar)rootView.findViewById(R.id.productSpinner);
        productTotalsList = (ListView)rootView.findViewById(R.id.productTotals);
        chartsLayout = (RelativeLayout)rootView.findViewById(R.id.chartsRelativeLayout);
        titlesRow = (LinearLayout)rootView.findViewById(R.id.titlesRow);
        reportOrGraphButton = (ImageButton)rootView.findViewById(R.id.reportOrGraphBtn);
        exportButton = (ImageButton)rootView.findViewById(R.id.exportBtn);
        // Each header and date view gets its own listener holding this fragment, so taps can sort,
        // toggle or open the picker by calling back into it.
        exportButton.setOnClickListener(new SalesByDeptClickListener(this));
        reportOrGraphButton.setOnClickListener(new ToggleReportSortListener(this));
        fromDateText.setOnClickListener(new ToggleClickListener2(this));
    	toDateText.setOnClickListener(new ToDateClickListener2(this));
    	descTitle.setOnClickListener(new DeptClickListener(this));
    	intervalTitle.setOnClickListener(new IntervalClickListener(this));
       	quantityTitle.setOnClickListener(new QuantitySortClickListener(this));
    	totalSalesText.setOnClickListener(new AmountSortClickListener(this));
    	totalMarginText.setOnClickListener(new MarginSortClickListener(this));
        
        reportOrGraphButton.setVisibility(View.VISIBLE);
        exportButton.setVisibility(View.VISIBLE);
        
        groupingSpinner = (Spinner)rootView.findViewById(R.id.groupingOption);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        getActivity(), R.array.groupingOptions, R.layout.groupingspinnerstyle);
		adapter.setDropDownViewResource(R.layout.groupingspinnerstyle);
		groupingSpinner.setAdapter(adapter);
		// The spinner starts on the grouping stored in ReportActivity, so buildIntervalExpression
		// below sees that position.
		groupingSpinner.setSelection(ReportActivity.reportGrouping);
		groupingSpinner.setOnItemSelectedListener(new ReportGroupingSpinnerListener(this));
        
		// The interval expression must exist before either loader is initialised, because
		// onCreateLoader splices it into both projections.
		SalesReportFragment.intervalSql = buildIntervalExpression();
		SalesReportFragment.intervalSql = buildIntervalExpression();
		
		// Loader 1 feeds the chart
		getLoaderManager().initLoader(1, null, this);
		
        // Create a list of columns we want to get data from and a correspondence list
        // of UI elements we want to bind them to.
        String columns[] = {
    			"department",
    			"interval",
    			"quantity",
    			"margin",
    			"amount"
    		};
    		// Entries match the columns array by position: department to totalDesc, interval to
    		// interval, and so on to amount in totalSales.
    		int viewIds[] = {
                R.id.totalDesc,
                R.id.interval,
                R.id.totalVolume,
                R.id.totalMargin,
                R.id.totalSales
    		};
    		
    	 // Create the adapter to bind the columns in the DB to views in the list of products
    	 totalsAdapter = new SimpleCursorAdapter(getActivity(),
    				R.layout.producttotalsrow, 
    				null, 
    				columns, 
    				viewIds,
    				0);
    	// The binder receives each cell before the adapter's default binding, which lets the
    	// interval column be shown in its own form.
    	totalsAdapter.setViewBinder(new IntervalCellBinder(this));
    	 
    	 productTotalsList.setAdapter(totalsAdapter);
        
        //Retrieve our loaders
    	getLoaderManager().initLoader(0, null, this); 
        
        return rootView;
    }

	/**
	 * Applies a date chosen in the picker; request code 0 carries the end date and 1 the start
	 * date, matching the target codes set in showDatePicker.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dates change only when resultCode is positive and data exists; the interval rebuild and
		// reload below run either way.
		if (resultCode > 0 && data != null) {
			switch (requestCode) {
			case 0:
		    	// The picker returns its choice as milliseconds under "unixTime"; a missing extra
		    	// gives 0.
		    	long endDateLong = data.getLongExtra("unixTime", 0);
		    	ReportActivity.endTime.setTimeInMillis(endDateLong);

		    	toDateText.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(),DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_NUMERIC_DATE));
		    	
				// commit writes the preference synchronously so the new end time is stored before
				// the reload starts.
				ReportActivity.prefs.edit().putLong("endTimeInMillisecs", ReportActivity.endTime.getTimeInMillis()).commit();
				break;

			case 1:
		    	long startDateLong = data.getLongExtra("unixTime", 0);
		    	ReportActivity.startTime.setTimeInMillis(startDateLong);

		    	fromDateText.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(),DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_NUMERIC_DATE));
		    	
				ReportActivity.prefs.edit().putLong("startTimeInMillisecs",ReportActivity.startTime.getTimeInMillis()).commit();
				break;
				
			} // end switch
			
		}
		// Rebuilt so the restarted loader groups by the spinner's current position.
		SalesReportFragment.intervalSql = buildIntervalExpression();
		// Set the loading view to visible so we can see the progress spinner.
		if (showTable) {
			reloadTotals();
		} else {
			reloadChart();
		}

		setViewMode(false);
	}
	
	/**
	 * Opens the date-time picker; both bounds are always the current start and end, and only the
	 * initial value depends on which date is edited.
	 */
	protected final void showDatePicker(Boolean isStartDate)
	{
		// Set default arguments for the picker dialog fragment
        Bundle args = new Bundle();
		if(isStartDate)//true when editing start date
		{
			args.putLong("minDate", (ReportActivity.startTime.getTimeInMillis()));
			args.putLong("maxDate", (ReportActivity.endTime.getTimeInMillis()));
			args.putLong("unixTime", (ReportActivity.startTime.getTimeInMillis()));
		} else
		{
			args.putLong("minDate", (ReportActivity.startTime.getTimeInMillis()));
			args.putLong("maxDate", (ReportActivity.endTime.getTimeInMillis()));
			args.putLong("unixTime", (ReportActivity.endTime.getTimeInMillis()));
		}
		args.putBoolean("isStartDate",isStartDate);
		DateTimePickerDialog f = DateTimePickerDialog.newInstance();
		f.setArguments(args);
		// this sets the target fragment for use later when sending results
		if (isStartDate)
		{
			// The request code set here comes back as requestCode in onActivityResult, so 1 routes
			// the result to the start date.
			f.setTargetFragment(this, 1);
		} else
		{
			f.setTargetFragment(this, 0);
		}
		f.show(getFragmentManager(), "dialog");
		
	}
	
	/**
	 * The screen name is read here, once the fragment has an activity and can reach resources,
	 * before onStart sends it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		title = getResources().getString(R.string.DeptTotals);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Get tracker.  
		Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		// Set screen name.
		t.setScreenName(title);
		// Send a screen view. 
		t.send(new HitBuilders.AppViewBuilder().build());
	} 
	
	/**
	 * With true, flips showTable, updates the visible views and reloads the view now showing; with
	 * false, only applies the current showTable to view visibility.
	 */
	void setViewMode(boolean newChartMode) {
		if (newChartMode) {
			if (showTable) {
				chartsLayout.setVisibility(View.VISIBLE);
				titlesRow.setVisibility(View.GONE);
				productTotalsList.setVisibility(View.GONE);
				groupingSpinner.setVisibility(View.GONE);
				reportOrGraphButton.setImageResource(R.drawable.ic_action_report);
				showTable = false;
			} else {
				chartsLayout.setVisibility(View.GONE);
				titlesRow.setVisibility(View.VISIBLE);
				productTotalsList.setVisibility(View.VISIBLE);
				groupingSpinner.setVisibility(View.VISIBLE);
				reportOrGraphButton.setImageResource(R.drawable.ic_action_graph);
				showTable = true;
			}
			// The reload follows the new value, so switching to the chart restarts loader 1 and
			// switching back restarts loader 0.
			if(showTable){
				reloadTotals();
			} else {
				reloadChart();
			}
		} else {
			if (!showTable) {
				chartsLayout.setVisibility(View.VISIBLE);
				titlesRow.setVisibility(View.GONE);
				productTotalsList.setVisibility(View.GONE);
				groupingSpinner.setVisibility(View.GONE);
				reportOrGraphButton.setImageResource(R.drawable.ic_action_report);
			} else {
				chartsLayout.setVisibility(View.GONE);
				titlesRow.setVisibility(View.VISIBLE);
				productTotalsList.setVisibility(View.VISIBLE);
				groupingSpinner.setVisibility(View.VISIBLE);
				reportOrGraphButton.setImageResource(R.drawable.ic_action_graph);
			}
		}
	}
    
    /**
     * Each resume shows the stored grouping and formatted date range, then reapplies the current
     * table-or-chart visibility.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	//Refresh the grouping spinner and date range to prepare for first run.
    	groupingSpinner.setSelection(ReportActivity.reportGrouping);
    	fromDateText.setTag("isFrom");
		 toDateText.setTag("isTo");
		 fromDateText.setText(DateUtils.formatDateTime(getActivity(),ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
				  | DateUtils.FORMAT_SHOW_TIME
				  | DateUtils.FORMAT_NUMERIC_DATE));
    	
		toDateText.setText(DateUtils.formatDateTime(getActivity(),ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
						  | DateUtils.FORMAT_SHOW_TIME
						  | DateUtils.FORMAT_NUMERIC_DATE));
		
		setViewMode(false);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Loader 0 hands its cursor to the table adapter; loader 1 is read once into a new chart view.
     * Both paths finish by hiding the spinner.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	
    	Cursor c = (Cursor)data;
    	
    	switch (loader.getId()) {
	    	case 0:
	    		totalsAdapter.swapCursor(data);
	    		//sql built to order by first key-department then by interval
	    		break;
	    	case 1:	   
	    		// An empty chart result clears any earlier chart instead of drawing an empty one.
	    		if (c.getCount() == 0) {
	    			chartsLayout.removeAllViews();
	    			
	    		} else {
	    			NumberFormat integer = NumberFormat.getNumberInstance();
	    			
	    	    	// Get a dataset of the values
	    	    	ChartStyle chartStyle = new ChartStyle();
	    			chartStyle.series.clear();
	    			ChartSeries dataSet = new ChartSeries(getResources().getString(R.string.sales));

	    			//Set chart colours
	    			int colors[] = { Color.GREEN, Color.BLUE, Color.MAGENTA, Color.RED, Color.DKGRAY, Color.BLACK};


	    			dataSet.clearSeries();
					// One chart value per department row, since the chart query groups by
					// department only.
					int entries = c.getCount();
					int[] y = new int[entries];
					String[] x = new String[entries];

					c.moveToFirst();
					// column 4 is the amount, column 1 the department
					for(int i=0; i<entries; i++){
						// Column 4 is amount and column 1 is department in chartProjection; the
						// cast drops cents, so 10.95 plots as 10.
						y[i] = (int)c.getDouble(4);
						x[i] = c.getString(1);
						dataSet.addValue(x[i], y[i]);
						AxisLabelStyle seriesStyle = new AxisLabelStyle();
						// Colours cycle through the six entries: the first item gets green, the
						// sixth black and the seventh green again.
						seriesStyle.lineColor = colors[(dataSet.getItemCount() - 1) % colors.length];
						seriesStyle.visible = true;
						seriesStyle.numberFormat = integer;
						chartStyle.series.add(seriesStyle);
						c.moveToNext();
					}

	    			// Ticks are 80% of the text size, e.g. 28.8 px when textSize is 36 px.
	    			chartStyle.tickLength = (float) (textSize*0.8);
	    			
	    			chartStyle.tickColor = Color.BLACK;
	    			chartStyle.lineWidth = -1;
	    			chartStyle.showGrid = true;
	    			chartStyle.titleSize = textSize;
	    			
	    			chartStyle.valueSize = textSize;
	    			
	    			chartStyle.title = getResources().getString(R.string.sales_dept);
	    			chartStyle.showPoints = true;
	    			// Create the chart object
	    			ImageZoomView chart = ChartFactory.createChart(getActivity(), dataSet, chartStyle);
	    			// Replacing the chart view on each load resets any pan or zoom left from the
	    			// previous chart.
	    			chart.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    			//By removing and adding the view each time it should reset any panning and zooming
	    			if (chartsLayout.getChildCount() > 0) {
	    				chartsLayout.removeAllViews();
	    			}
	    			chartsLayout.addView(chart);
	    			reportOrGraphButton.setVisibility(View.VISIBLE);
	    			
				}
	    		break;
    	}
		// Runs after either loader, so visibility settles on the view chosen by showTable.
		progressBar.setVisibility(View.GONE);
		//If show table is true then hide the graph and vice-versa.
		if (showTable) {
			productTotalsList.setVisibility(View.VISIBLE);
			chartsLayout.setVisibility(View.GONE);
			titlesRow.setVisibility(View.VISIBLE);		
		} else {
			productTotalsList.setVisibility(View.GONE);
			chartsLayout.setVisibility(View.VISIBLE);
			titlesRow.setVisibility(View.GONE);
		}
    }
    
    /**
     * Maps the grouping spinner position to a SQLite strftime expression on close_activity_date in
     * local time.
     */
    final String buildIntervalExpression() {
    	String result = "";
    	groupingSpinner.getSelectedItemId();

		// Positions 0 to 2 group by hour, weekday or month across all years; 3 to 7 keep the year
		// so periods stay apart; 8 is to the second. Any other position leaves the result empty.
		switch (groupingSpinner.getSelectedItemPosition()) {
		case 0: result = "strftime('%H',close_activity_date,'localtime')"; break;
		case 1: result = "strftime('%w',close_activity_date,'localtime')"; break;
		case 2: result = "strftime('%m',close_activity_date,'localtime')"; break;
		case 3: result = "strftime('%Y%m%W%d%H',close_activity_date,'localtime')"; break;
		case 4: result = "strftime('%Y%m%W%d',close_activity_date,'localtime')"; break;
		case 5: result = "strftime('%Y%W',close_activity_date,'localtime')"; break;
		case 6: result = "strftime('%Y%m',close_activity_date,'localtime')"; break;
		case 7: result = "strftime('%Y',close_activity_date,'localtime')"; break;
		case 8: result = "strftime('%Y%m%d%H%M%S',close_activity_date,'localtime')"; break;
		}
    	
    	return result;
    }
    
    /**
     * Shows the progress spinner with the titles row, hides table and chart, and restarts loader 0
     * so the query is rebuilt from current dates and intervalSql.
     */
    public final void reloadTotals() {
		progressBar.setVisibility(View.VISIBLE);//show spinner and hide the report table and graph
		productTotalsList.setVisibility(View.GONE);
		chartsLayout.setVisibility(View.GONE);
		titlesRow.setVisibility(View.VISIBLE);
		
		getLoaderManager().restartLoader(0, null, this);	
    }
    
    /**
     * Like reloadTotals but also hides the titles row and restarts loader 1, the chart query.
     */
    public final void reloadChart() {
		progressBar.setVisibility(View.VISIBLE);//show spinner and hide the report table and title and graph
		productTotalsList.setVisibility(View.GONE);
		chartsLayout.setVisibility(View.GONE);
		titlesRow.setVisibility(View.GONE);
		
		getLoaderManager().restartLoader(1, null, this);	
    }
    
	/**
	 * Both queries share one amount formula. netSalesSql is price times quantity less discount;
	 * grossAmtSql is the surcharge on that; totalSql adds them. Example: 2 at 5.00 with 0.1
	 * discount gives 9.00, a 0.05 surcharge adds 0.45, so totalSql is 9.45.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> result = null;
		
		switch(id) {
			case 0: 
				// When flg_tax_incl is 0, tax 0.1 on 9.45 is added, giving amount 10.395.
				// Otherwise the 9.45 already holds tax, taxSql is 9.45 - 9.45/1.1 = 0.859, and
				// amount stays 9.45. Margin is amount minus quantity times cost.
				String
					netSalesSql = 
						"(quantity*order_items.price-"+ "quantity*order_items.price"+" * order_items.discount_rate)",                        
					grossAmtSql = 
							"(" + netSalesSql + " * surcharge_rate)",
					totalSql = 
						"(" + grossAmtSql + " + " + netSalesSql + ")",
					taxSql =				
						" CASE WHEN order_items.taxable=0 THEN 0 ELSE " +
						" CASE WHEN flg_tax_incl=0 THEN " + totalSql + "*tax_rate" +
						" ELSE " + totalSql + "-" + totalSql + "/(1+tax_rate) END END ",
					totalIncTaxSql =				
						"CASE WHEN flg_tax_incl=0" + " THEN " + totalSql + "+" + taxSql + " ELSE " + totalSql + " END ";
						
					// Query for the totals table
					String[] projection = {"order_items.rowid AS _id",
							"CASE WHEN departments.desc IS NULL OR departments.desc=''"+" THEN 'MISC' ELSE departments.desc END  as department",
							intervalSql + " AS interval",
							"SUM(quantity) AS quantity",
							"SUM( " + totalIncTaxSql + ") AS amount", 
							"Datetime(close_activity_date,'localtime') AS order_total_date",
						    "SUM(" + totalIncTaxSql + "-quantity*order_items.cost) AS margin",
						    "SUM(quantity*order_items.cost) AS order_total_cost"
							};
					// The stray closing parenthesis and the opening one before interval balance
					// only when this text sits inside parentheses, turning the tail into GROUP BY
					// department, interval.
					String selection = 
							"strftime('%s',close_activity_date,'localtime')>=? AND " +
							"strftime('%s',close_activity_date,'localtime')<=?" +
								") GROUP BY department, (interval ";
					// Each bound is the Calendar's milliseconds plus the local zone offset,
					// divided by 1000, to match strftime('%s', ..., 'localtime'). At an offset of
					// 36,000,000 ms, 1,000,000,000,000 ms becomes 1000036000.
					String [] selectionArgs = new String[] {
							(ReportActivity.startTime.getTimeInMillis()+ TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis()))/1000+"", 
							(ReportActivity.endTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis()))/1000+"" };
					//Build sort order based off department then interval
					String mOrderBy = orderBy;
					// Set the path to the URI we are using
					result = new CursorLoader(getActivity(), 
							DataProvider.settingsUri, 
							projection, 
							selection, 
							selectionArgs, 
							mOrderBy
							);
					
					break;
			// The chart query repeats the amount formula but groups by department alone, so each
			// row is one department's total over the range.
			case 1:
				// Query for Charts
				netSalesSql = 
					"(quantity*order_items.price-"+ "quantity*order_items.price"+" * order_items.discount_rate)";
				grossAmtSql = 
						"(" + netSalesSql + " * surcharge_rate)";
				totalSql = 
					"(" + grossAmtSql + " + " + netSalesSql + ")";
				taxSql =				
					" CASE WHEN order_items.taxable=0 THEN 0 ELSE " +
					" CASE WHEN flg_tax_incl=0 THEN " + totalSql + "*tax_rate" +
					" ELSE " + totalSql + "-" + totalSql + "/(1+tax_rate) END END ";
				totalIncTaxSql =				
					"CASE WHEN flg_tax_incl=0" + " THEN " + totalSql + "+" + taxSql + " ELSE " + totalSql + " END ";
					
				String[] chartProjection = {"order_items.rowid AS _id",
						"CASE WHEN departments.desc IS NULL OR departments.desc=''"+" THEN 'MISC' ELSE departments.desc END  as department ",
						intervalSql + " AS interval",
						"SUM(quantity) AS quantity",
						"SUM( " + totalIncTaxSql + ") AS amount", 
						"Datetime(close_activity_date,'localtime') AS order_total_date",
					    "SUM(" + totalIncTaxSql + "-quantity*order_items.cost) AS margin"
						};
				// Same parenthesis balancing as the table selection, but this tail groups only by
				// department.
				String chartSelection = 
						"strftime('%s',close_activity_date,'localtime')>=? AND " +
						"strftime('%s',close_activity_date,'localtime')<=?" +
							") GROUP BY (department ";
				String [] chartSelectionArgs = new String[] {
						(ReportActivity.startTime.getTimeInMillis()+ TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis()))/1000+"",
						(ReportActivity.endTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis()))/1000+""};
				//Build sort order based off department then interval
				String mChartOrderBy = orderBy;
				// Set the path to the URI we are using
				result = new CursorLoader(getActivity(), 
						DataProvider.settingsUri, 
						chartProjection, 
						chartSelection, 
						chartSelectionArgs, 
						mChartOrderBy
						);
				break;
		}
		
		setViewMode(false);
		return result;
	}

	/**
	 * Only loader 0 has an adapter holding its cursor; loader 1's data has already been copied
	 * into the chart view.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 0:
				totalsAdapter.swapCursor(null); 
				break;
		}
		
	}
}
