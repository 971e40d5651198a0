/*
 * Shows sales totals between ReportActivity's shared start and end times, grouped by an interval
 * chosen in a spinner, as either a list table or a line chart of net sales and margin. Two cursor
 * loaders feed it: id 0 fills the list through totalsAdapter and id 1 builds a chart into
 * chartContainer. Both queries embed the static groupingColumn, so it must be rebuilt from the
 * spinner before a loader is restarted. The static showingTable flag decides which view is
 * visible, and toggleView, showTotalsTable and showTotalsChart switch or reload that view. Date
 * changes come back from a picker dialog through onActivityResult, which also saves them in
 * preferences.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DailyTotalsFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Starts as the class name and is replaced in onAttach by a localized string, which onStart
	 * then sends as the analytics screen name.
	 */
	private String screenName = DailyTotalsFragment.class.getSimpleName();
	/**
	 * Column to group results by. Depends on user selection
	 */
	static String groupingColumn;
	private final Calendar calendar = Calendar.getInstance(Locale.getDefault());
	/**
	 * Bound to the table loader's cursor. exportSalesTotals reads its current cursor, so an export
	 * holds whatever table data was last loaded.
	 */
	SimpleCursorAdapter totalsAdapter;
	private TextView dateView;
	private TextView marginView;
	private TextView transactionsView;
	private TextView salesView;
	private ListView totalsList;
	private TextView fromDateView;
	private ImageButton reportOrGraphButton;
	private RelativeLayout chartContainer;
	private LinearLayout titlesRow;
	private ImageButton exportButton;
	private View rootView;
	CurrencyFormat currencyFormatter;
	/**
	 * Sort order for the daily totals sql
	 */
	static String sortOrder = "interval ASC";
	/**
	 * Boolean indicating whether transactions data or chart is being shown
	 */
	static boolean showingTable = true;
	Spinner groupingSpinner;
	private ProgressBar progressBar;
	private TextView toDateView;
	private TextView durationView;
	/**
	 * These three statics are set in onCreateView and read when the chart is built in
	 * onLoadFinished. textSize holds 18sp already converted to pixels, not sp.
	 */
	private static DisplayMetrics displayMetrics;
	private static float textSize;
	private static float scaledDensity;

	/**
	 * Loads the currency formatter at construction. Because onCreate calls setRetainInstance, the
	 * same instance and formatter survive activity recreation.
	 */
	public DailyTotalsFragment() {
		currencyFormatter = CurrencyFormat.reload();
	}

	// Export the currently loaded totals in the background
	static void exportSalesTotals(DailyTotalsFragment fragment) {
		// Copies the rows of the table adapter's current cursor and runs the export on AsyncTask's
		// thread pool rather than its default serial executor.
		new ReportExporter(fragment.getActivity(), "SalesTotals")
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						ReportExporter.copyRows(fragment.totalsAdapter.getCursor()));
	}

	// Switch between table and chart
	static void toggleReportView(DailyTotalsFragment fragment) {
		// Passing true flips showingTable and reloads the newly shown view, while false would only
		// reapply the current state.
		fragment.toggleView(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { // call before
														// OnCreateOptionsMenu
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance, and with it totalsAdapter and currencyFormatter, across
		// activity recreation. If start equals end, start moves back one day, giving a one-day
		// range.
		setRetainInstance(true);
		// make sure start date is less than end date
		if (!ReportActivity.startTime.before(ReportActivity.endTime))
			ReportActivity.startTime.add(Calendar.DAY_OF_MONTH, -1);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts & uncaught exceptions
		// etc.
		Tracker t = ((App) getActivity().getApplication())
				.getTracker(App.TrackerId.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates through a cloned inflater wrapped in PosPrintTheme, so the layout takes that
		// theme and not the activity's own.
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				getActivity(), R.style.PosPrintTheme);
		LayoutInflater localInflater = inflater
				.cloneInContext(contextThemeWrapper); // Get layout inflater
		View view;
		view = localInflater.inflate(R.layout.dailytotalsfragment, container,
				false);
		rootView = view;
		displayMetrics = getActivity().getResources().getDisplayMetrics();
		textSize = 18;
		// Converts 18sp to pixels. For example, with a scaledDensity of 2.0 this gives 36 px, and
		// chart labels later use 0.4 of it, about 14 px.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				textSize, displayMetrics);
		scaledDensity = displayMetrics.scaledDensity;
		dateView = (TextView) view.findViewById(R.id.totalDate);
		marginView = (TextView) view.findViewById(R.id.totalMargin);
		transactionsView = (TextView) view.findViewById(R.id.totalTransactions);
		salesView = (TextView) view.findViewById(R.id.totalSales);

		durationView = (TextView) view.findViewById(R.id.durationSecs);
		// The duration header stays hidden even though its sort listener is attached below.
		durationView.setVisibility(View.GONE);

		progressBar = (ProgressBar) rootView.findViewById(R.id.dailySpinner);
		totalsList = (ListView) rootView.findViewById(R.id.dailyTotals);
		fromDateView = (TextView) view.findViewById(R.id.fromDatetime);
		chartContainer = (RelativeLayout) rootView
				.findViewById(R.id.chartsRelativeLayout);
		titlesRow = (LinearLayout) rootView.findViewById(R.id.titlesRow);
		reportOrGraphButton = (ImageButton) rootView
				.findViewById(R.id.reportOrGraphBtn);
		toDateView = (TextView) view.findViewById(R.id.toDatetime);
		groupingSpinner = (Spinner) view.findViewById(R.id.groupingOption);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.groupingOptions,
						R.layout.groupingspinnerstyle);
		spinnerAdapter
				.setDropDownViewResource(R.layout.groupingspinnerstyle);
		groupingSpinner.setAdapter(spinnerAdapter);
		// The selection must be set before buildGroupingExpression reads the spinner position
		// below. ReportActivity.reportGrouping holds the shared grouping choice.
		groupingSpinner.setSelection(ReportActivity.reportGrouping);
		// set listener
		groupingSpinner.setOnItemSelectedListener(new ReportGroupingListener(
				this));
		// Initial grouping expression, read by both loaders' projections when they are created.
		groupingColumn = buildGroupingExpression();

		exportButton = (ImageButton) rootView.findViewById(R.id.exportBtn);
		exportButton
				.setOnClickListener(new ReportFragmentClickListener(this));

		reportOrGraphButton
				.setOnClickListener(new ReportRefreshClickListener(this));
		fromDateView.setOnClickListener(new ShowStartDateClickListener(this));
		toDateView.setOnClickListener(new ShowEndDateClickListener(this));
		dateView.setOnClickListener(new IntervalSortToggleListener(this));
		marginView.setOnClickListener(new MarginSortClickListener2(this));
		transactionsView
				.setOnClickListener(new TransSortClickListener(this));
		salesView.setOnClickListener(new SalesClickListener(this));
		durationView.setOnClickListener(new OrderDurationToggleListener(this));

		// Loaders are started only after the views are found, because onCreateLoader calls
		// toggleView(false), which touches chartContainer, titlesRow and totalsList.
		reportOrGraphButton.setVisibility(View.VISIBLE);
		exportButton.setVisibility(View.VISIBLE);
		// Init graph data loader
		getLoaderManager().initLoader(1, null, this);

		// read the data into the listview
		String[] fromColumns = { "interval", "order_total_trans", "ext_cost",
				"order_total_tax", "order_total_discount", "order_total_margin",
				"order_total_total" };
		// Each fromColumns entry binds to the view at the same index in toViews, for example
		// ext_cost into totalCost. order_total_surcharge and order_duration from the query are not
		// bound.
		int[] toViews = { R.id.totalDate, R.id.totalTransactions,
				R.id.totalCost, R.id.totalTax, R.id.totalDiscount,
				R.id.totalMargin, R.id.totalSales };
		// Create an empty adapter we will use to display the loaded data.
		totalsAdapter = new SimpleCursorAdapter(getActivity(),
				R.layout.dailytotalsrow, null, fromColumns, toViews, 0);
		totalsAdapter.setViewBinder(new CursorDateViewBinder(this));
		// The table loader is initialised only after this adapter exists, because a retained
		// loader can deliver onLoadFinished at once, which calls swapCursor on totalsAdapter.
		totalsList.setAdapter(totalsAdapter);
		// Init table data loader
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getResources needs an attached activity, so the localized screen name is set here rather
		// than in the field initializer.
		screenName = getResources().getString(R.string.DailyTotals);
	}

	/**
	 * With true, flips showingTable and restarts the loader for the view now shown. With false,
	 * only sets visibility and the button icon to match showingTable, without reloading. The icon
	 * names the view the button switches to: the report icon while the chart is visible, the graph
	 * icon while the table is visible.
	 */
	private void toggleView(boolean bool) {
		if (bool) {
			if (showingTable) {
				chartContainer.setVisibility(View.VISIBLE);
				titlesRow.setVisibility(View.GONE);
				totalsList.setVisibility(View.GONE);
				reportOrGraphButton
						.setImageResource(R.drawable.ic_action_report); // show
																		// graph
				showingTable = false;
			} else {
				chartContainer.setVisibility(View.GONE);
				titlesRow.setVisibility(View.VISIBLE);
				totalsList.setVisibility(View.VISIBLE);
				reportOrGraphButton.setImageResource(R.drawable.ic_action_graph);
				showingTable = true;
			}
			// Reload so the newly shown view reflects the current grouping and date range.
			if (showingTable) {
				showTotalsTable();
			} else {
				showTotalsChart();
			}
		} else {
			if (!showingTable) {
				chartContainer.setVisibility(View.VISIBLE);
				titlesRow.setVisibility(View.GONE);
				totalsList.setVisibility(View.GONE);
				reportOrGraphButton
						.setImageResource(R.drawable.ic_action_report); // show
																		// graph
			} else {
				chartContainer.setVisibility(View.GONE);
				titlesRow.setVisibility(View.VISIBLE);
				totalsList.setVisibility(View.VISIBLE);
				reportOrGraphButton.setImageResource(R.drawable.ic_action_graph);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the shared grouping choice to the spinner each time the fragment resumes.
		groupingSpinner.setSelection(ReportActivity.reportGrouping);
		// Assign a string to the from/to text field so we can test if it's from
		// or to
		// -----------
		// Set the from/to date and time
		fromDateView.setTag("isFrom"); // simple tag to indicate whether from or
										// to date is displayed
		toDateView.setTag("isTo");
		fromDateView.setText(DateUtils.formatDateTime(getActivity(),
				ReportActivity.startTime.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_NUMERIC_DATE));
		toDateView.setText(DateUtils.formatDateTime(getActivity(),
				ReportActivity.endTime.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_NUMERIC_DATE));
		// Applies the static showingTable state without reloading, so a recreated view shows the
		// same table or chart as before.
		toggleView(false); // initialise view
		// ------------------------------
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Function to launch activity to choose date
	 */
	protected final void showDatePicker(Boolean isStartDate) {
		// Both branches pass the whole current range as minDate and maxDate. Only the initial
		// unixTime differs, being the start or end time being edited.
		Bundle bundle = new Bundle();
		if (isStartDate) {
			bundle.putLong("minDate", ReportActivity.startTime
					.getTimeInMillis());
			bundle.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
			// set the date and time to datetime
			bundle.putLong("unixTime",
					ReportActivity.startTime.getTimeInMillis());
		} else {
			bundle.putLong("minDate", ReportActivity.startTime
					.getTimeInMillis());
			bundle.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
			// set the date and time to datetime
			bundle.putLong("unixTime", ReportActivity.endTime.getTimeInMillis());
		}
		bundle.putBoolean("isStartDate", isStartDate);
		// Request code 1 marks the start picker and 0 the end picker. onActivityResult switches on
		// that code, so the two must stay in step.
		DateTimePickerDialog dateTimePicker = DateTimePickerDialog
				.newInstance();
		dateTimePicker.setArguments(bundle);
		// Interface can be used to detect when when the choice was made
		// Use requestCode to differentiate between from and to dates
		dateTimePicker.setTargetFragment(this, isStartDate ? 1 : 0);
		dateTimePicker.show(getFragmentManager(), "dialog");
	}

	/**
	 * Only a positive resultCode with non-null data updates a time. The grouping is rebuilt and
	 * the current view reloaded in every case, even when the picker returned nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request==0 for the to picker, request==1 for the from picker
		if (resultCode > 0) {
			if (data != null) {
				switch (requestCode) {
				case 0: // ToPickerControl
					// A missing unixTime extra sets the end time to 0 milliseconds.
					ReportActivity.endTime.setTimeInMillis(data.getLongExtra(
							"unixTime", 0));
					toDateView.setText(DateUtils.formatDateTime(getActivity(),
							ReportActivity.endTime.getTimeInMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_NUMERIC_DATE));
					// Persists the end time under endTimeInMillisecs. commit writes synchronously
					// on this thread.
					ReportActivity.prefs.edit().putLong("endTimeInMillisecs", ReportActivity.endTime.getTimeInMillis()).commit();
					break;
				case 1: // From Picker
					ReportActivity.startTime.setTimeInMillis(data
							.getLongExtra("unixTime", 0));
					fromDateView
							.setText(DateUtils.formatDateTime(getActivity(),
									ReportActivity.startTime.getTimeInMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_NUMERIC_DATE));
					// The start time is persisted the same way, under startTimeInMillisecs.
					ReportActivity.prefs.edit().putLong("startTimeInMillisecs", ReportActivity.startTime.getTimeInMillis()).commit();
					break;
				}
			}
		}
		// Rebuilt from the spinner before the restart below, since onCreateLoader reads the static
		// groupingColumn when the loader is recreated.
		groupingColumn = buildGroupingExpression();
		// refresh the data
		if (showingTable) {
			showTotalsTable();
		} else {
			showTotalsChart();
		}
		toggleView(false); // first toggle
	}

	/**
	 * Build the grouping sql expression based on selected interval
	 */
	final String buildGroupingExpression() {
		// Maps the spinner position to a SQLite strftime key over close_activity_date in local
		// time, and rows with equal keys form one group. Positions 0 to 2 merge across years (hour
		// of day, weekday 0-6, month), 3 to 7 keep the year, and 8 goes down to the second, so
		// most orders get their own group. Any other position leaves the expression empty.
		String groupingExpression = "";
		groupingSpinner.getSelectedItemId();
		switch (groupingSpinner.getSelectedItemPosition()) {
		case 0: // Hourly
			groupingExpression = "strftime('%H',close_activity_date,'localtime')";
			break;
		case 1: // Weekly days
			groupingExpression = "strftime('%w',close_activity_date,'localtime')";
			break;
		case 2: // monthly
			groupingExpression = "strftime('%m',close_activity_date,'localtime')";
			break;
		case 3: // By hour
			// All fields in these keys are fixed width, so sorting the keys as strings also sorts
			// them in time order.
			groupingExpression = "strftime('%Y%m%W%d%H',close_activity_date,'localtime')";
			break;
		case 4: // By day
			groupingExpression = "strftime('%Y%m%W%d',close_activity_date,'localtime')";
			break;
		case 5: // By week
			groupingExpression = "strftime('%Y%W',close_activity_date,'localtime')";
			break;
		case 6: // By month
			groupingExpression = "strftime('%Y%m',close_activity_date,'localtime')";
			break;
		case 7: // By year
			groupingExpression = "strftime('%Y',close_activity_date,'localtime')";
			break;
		case 8: // By order
			groupingExpression = "strftime('%Y%m%d%H%M%S',close_activity_date,'localtime')";
			break;
		}
		return groupingExpression;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only ids 0 and 1 are handled, and any other id returns null.
		Loader<Cursor> result = null;
		switch (id) {
		// Table query: one row per interval with the transaction count and summed cost, tax,
		// discount, surcharge, total and margin, plus the group's average seconds from open to
		// close. rowid AS _id supplies the _id column that SimpleCursorAdapter requires.
		case 0:
			// load listview data
			// Build query to store in order_totals cursor
			String[] projection = {
					"rowid AS _id",
					groupingColumn + " AS interval",
					"COUNT(*) AS order_total_trans",
					"SUM(ext_cost) AS ext_cost",
					"SUM(total_tax) AS order_total_tax",
					"SUM(order_discount) AS order_total_discount",
					"SUM(order_surcharge) AS order_total_surcharge",
					"SUM(total_price) AS order_total_total",
					"SUM(total_price-ext_cost) AS order_total_margin",
					"Datetime(close_activity_date,'localtime') AS order_total_date",
					"AVG(strftime('%s',close_activity_date) - strftime('%s',open_activity_date)) AS order_duration" };
			// Bounds are in seconds, shifted by the default zone's offset to match strftime('%s',
			// ..., 'localtime'), which counts local wall-clock seconds as if they were UTC. For
			// example, a start of 0 ms in a zone at +10 hours gives (0 + 36,000,000) / 1000 =
			// 36000.
			String[] selectionArgs = {
					""
							+ (ReportActivity.startTime.getTimeInMillis() + TimeZone
									.getDefault().getOffset(
											ReportActivity.startTime
													.getTimeInMillis())) / 1000,
					""
							+ (ReportActivity.endTime.getTimeInMillis() + TimeZone
									.getDefault()
									.getOffset(
											ReportActivity.endTime
													.getTimeInMillis())) / 1000 };
			// The selection carries its own GROUP BY, and its unbalanced parentheses form valid
			// SQL only if the enclosing query wraps the selection in parentheses. Rows are ordered
			// by the static sortOrder.
			result = new CursorLoader(
					getActivity(),
					DataProvider.balanceUri,
					projection,
					"strftime('%s',close_activity_date,'localtime')>=? AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY (interval ",
					selectionArgs, sortOrder);
			break;

		// Chart query with fewer sums. Column positions matter because onLoadFinished reads
		// columns 3, 4 and 5 by index. It is sorted by interval, so points run in key order.
		case 1:
			// load chart data
			String[] projection1 = {
					"rowid AS _id",
					groupingColumn + " AS interval",
					"COUNT(*) AS order_total_trans",
					"SUM(total_tax) AS order_total_tax",
					"SUM(total_price) AS order_total_total",
					"SUM(total_price-ext_cost) AS order_total_margin",
					"Datetime(close_activity_date,'localtime') AS order_total_date",
					"AVG(strftime('%s',close_activity_date) - strftime('%s',open_activity_date)) AS order_duration" };
			// Same local-seconds bounds as the table query.
			String[] selectionArgs1 = {
					""
							+ (ReportActivity.startTime.getTimeInMillis() + TimeZone
									.getDefault().getOffset(
											ReportActivity.startTime
													.getTimeInMillis())) / 1000,
					""
							+ (ReportActivity.endTime.getTimeInMillis() + TimeZone
									.getDefault()
									.getOffset(
											ReportActivity.endTime
													.getTimeInMillis())) / 1000 };
			result = new CursorLoader(
					getActivity(),
					DataProvider.balanceUri,
					projection1,
					"strftime('%s',close_activity_date,'localtime')>=? AND strftime('%s',close_activity_date,'localtime')<=?) GROUP BY (interval ",
					selectionArgs1, "interval");
			break;
		}
		// Re-applies table or chart visibility for showingTable each time a loader is created,
		// before its data arrives.
		toggleView(false);
		return result;
	}

	/**
	 * Shows the progress bar, hides the list and chart, and restarts loader 0 so onCreateLoader
	 * runs again with the current groupingColumn, dates and sortOrder. onLoadFinished later hides
	 * the progress bar.
	 */
	public final void showTotalsTable() {
		// show waiting graphic
		progressBar.setVisibility(View.VISIBLE);
		totalsList.setVisibility(View.GONE);
		chartContainer.setVisibility(View.GONE);
		// refresh the data
		titlesRow.setVisibility(View.VISIBLE);
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Chart counterpart: also hides the titles row and restarts loader 1.
	 */
	public final void showTotalsChart() {
		progressBar.setVisibility(View.VISIBLE);
		totalsList.setVisibility(View.GONE);
		chartContainer.setVisibility(View.GONE);
		titlesRow.setVisibility(View.GONE);
		getLoaderManager().restartLoader(1, null, this);

	}

	/**
	 * Refresh table or chart data.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// receive the loaded cursor and update the appropriate ui component
		switch (loader.getId()) {
		// Sets the tax header from the tax_label preference, default Tax, but only when the result
		// has at least one row.
		case (0):
			// update table
			// Check if tax label exists...otherwise, set to tax
			Cursor taxLabelCursor = cursor;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String defTaxLabel = prefs.getString("tax_label", "Tax");
			if (taxLabelCursor != null) {
				if (taxLabelCursor.moveToFirst()) {
					TextView tw = (TextView) rootView
							.findViewById(R.id.totalTax);
					tw.setText(defTaxLabel);
				}
			}
			// swapCursor does not close the old cursor, because the loader owns and closes it.
			totalsAdapter.swapCursor(cursor);
			progressBar.setVisibility(View.GONE);
			totalsList.setVisibility(View.VISIBLE);
			break;
		case 1:
			// update chart
			if (cursor.getCount() == 0) {
				// Nothing to show
				chartContainer.removeAllViews();
				// An empty result clears any previous chart, and the shared visibility update
				// after the switch still runs.
				break;
			}
			// Locale number format for the sales axis labels.
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			// object to store chart data
			DataSeries salesSeries = new DataSeries(getResources().getString(R.string.net_sales));
			DataSeries marginSeries = new DataSeries(getResources().getString(R.string.margin));
			AxisLabelStyle salesRenderer = new AxisLabelStyle();
			AxisLabelStyle marginRenderer = new AxisLabelStyle();
			// Create an object to store the chartstyle info in
			ChartSeriesSettings props = new ChartSeriesSettings();
			// Create object to hold multiple series
			SeriesDataset dataset = new SeriesDataset();
			// One x point per row, with x being the row index from 0, so points are evenly spaced
			// whatever gaps lie between intervals.
			int recCount = cursor.getCount();
			int iIndex = 0;
			cursor.moveToFirst();
			// Net sales is total minus tax, so a total of 110 with tax of 10 plots 100. Margin is
			// plotted as loaded.
			while (iIndex < recCount) {
				// Columns 3, 4 and 5 of projection1 are order_total_tax, order_total_total and
				// order_total_margin, so reordering that projection changes what is plotted.
				salesSeries.addPoint(iIndex, cursor.getDouble(4)-cursor.getDouble(3));
				marginSeries.addPoint(iIndex, cursor.getDouble(5));				
				String firstEntry = cursor.getString(1);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// parse stores the parsed time in the formatter's own calendar, which getCalendar
				// returns below. On a ParseException the stack trace is printed and that calendar
				// keeps whatever state it had.
				try {
					sdf.parse(cursor.getString(cursor
							.getColumnIndex("order_total_date")));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				Calendar cal = sdf.getCalendar();
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The label format follows the grouping: weekday grouping shows a short day name,
				// and week grouping shows the day of month of the group's date.
				switch (groupingSpinner.getSelectedItemPosition()) {
				case 0: // Hourly
					sdf = new SimpleDateFormat("HH");
					break;
				case 1: // Weekly days
					sdf = new SimpleDateFormat("EEE");
					break;
				case 2: // monthly
					sdf = new SimpleDateFormat("MMM");
					break;
				case 3: // By hour
					sdf = new SimpleDateFormat("HH");
					break;
				case 4: // By day
					sdf = new SimpleDateFormat("EEE");
					break;
				case 5: // By week
					sdf = new SimpleDateFormat("dd");
					break;
				case 6: // By month
					sdf = new SimpleDateFormat("MMM");
					break;
				case 7: // By year
					sdf = new SimpleDateFormat("yyyy");
					break;
				case 8: // By order
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					break;
				default:
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					break;
				}
				// Labels are keyed by the same index as the data points.
				props.putLabel(iIndex, sdf.format(cal.getTime()));
				iIndex++;
				cursor.moveToNext();
			}
			// Sales is drawn blue and margin green, and the dark gray entry is not used.
			int[] colors = new int[] { Color.DKGRAY, Color.BLUE, Color.GREEN };
			salesRenderer.lineColor = colors[1];
			salesRenderer.visible = true;
			marginRenderer.lineColor = colors[2];
			marginRenderer.visible = true;
			// digit label
			salesRenderer.visible = true;
			salesRenderer.textSize = (float) (textSize * 0.4);
			salesRenderer.numberFormat = numberFormat;
			marginRenderer.visible = true;
			// Margin labels share the sales size, 0.4 of textSize. The y maximum set next is 1.2
			// times the sales series maximum only, so 500 gives 600.
			marginRenderer.textSize = (float) (textSize * 0.4);
			// Set max y for alt set and series 1
			props.setMaxY(salesSeries.maxY * 1.2, 0);
			// add the properties
			props.series.add(salesRenderer);
			props.series.add(marginRenderer);
			props.enabled = true;
			// add the data collection
			dataset.addSeries(salesSeries);
			dataset.addSeries(marginSeries);
			// Now style the chart using renderer
			props.tickLength = textSize;
			props.startAngle = 0.05;
			props.titleSize = textSize; // default size
			props.valueSize = textSize; // default size
			props.title = getResources().getString(R.string.sales_summary);
			props.axisColor = Color.BLACK;
			props.axisColor2 = Color.BLACK;
			props.backgroundColor = Color.WHITE;
			props.startIndex = -1;
			props.showLegend = true;
			props.xLabelCount = 0;
			props.yLabelCount = 0;
			props.xLabel = "";
			String amountLabel = getResources().getString(R.string.amountlabel);
			props.titles[0] = amountLabel;
			props.showTicks = true;
			// Chart margins scale inversely with scaledDensity, so 2.0 gives 50 on every side. 100
			// is kept if the division throws.
			int margin = 100;
			try {
				margin = (int)(100 / scaledDensity);
				}
			catch (Exception e) {
			};
			props.margins = new int[] { margin, margin, margin, margin };
			// The minimum x of -0.5 set next leaves half a step before the first point at x 0.
			props.textSize = (float) (textSize * 0.5);
			// set min x
			props.setMinX(-0.5, 0);
			Activity a = getActivity();
			int position = ChartDefinition.Defaults.flags;
			// Two series and two renderers are added above, so this check holds unless one list is
			// changed without the other.
			if (dataset.getSeriesCount() != props.series.size()) {
				throw new IllegalArgumentException(
						"Dataset and renderer should be not null and should have the same number of series");
			}
			ChartDefinition chart = new ChartDefinition(dataset, props);

			// The chart is drawn inside an ImageZoomView that fills the container's width.
			ImageZoomView zoomView = new ImageZoomView(a, chart);
			zoomView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			// Remove the chart if it currently exists in the view
			if (chartContainer.getChildCount() > 0)
				chartContainer.removeAllViews();
			chartContainer.addView(zoomView); // Add the chart to the layout

			break;
		}
		// Runs for both loaders: hides the progress bar and shows the table or the chart per
		// showingTable. A chart load that finishes while the table is shown therefore stays
		// hidden.
		progressBar.setVisibility(View.GONE);
		if (showingTable) {
			totalsList.setVisibility(View.VISIBLE);
			chartContainer.setVisibility(View.GONE);
			titlesRow.setVisibility(View.VISIBLE);
		} else {
			totalsList.setVisibility(View.GONE);
			chartContainer.setVisibility(View.VISIBLE);
			titlesRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the table cursor is held after onLoadFinished, so only loader 0 needs its cursor
	 * released.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// the loader is being reset, so we should clean up all references
		switch (loader.getId()) {
		case 0:
			totalsAdapter.swapCursor(null);
			break;
		}
	}

}
