/*
 * Shows product sales totals for the range in ReportActivity's static start and end times. Two
 * views are offered: a table (loader 0, grouped by product and by the spinner's time interval) or
 * a chart (loader 1, one sales value per product). Both loaders query DataProvider.historyUri with
 * SQL built in onCreateLoader from the static groupingSql, so groupingSql must be rebuilt before a
 * restart that should reflect a new grouping. onLoadFinished fills the adapter or draws the chart,
 * then hides the progress bar and shows whichever view isTableView selects; setGraphMode toggles
 * or reapplies that mode. Date taps open a picker whose result updates, persists and reloads the
 * range, while header, spinner and export taps go to listener classes holding this fragment.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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

public class ProductTotalsFragment2 extends Fragment implements LoaderManager.LoaderCallbacks {

	/**
	 * The SQL expression used as the interval column. It is static, so it is shared by every
	 * instance, and onCreateLoader reads it at loader creation time.
	 */
	static String groupingSql;
	/**
	 * True shows the table, false shows the chart. Being static, the mode survives view recreation
	 * and applies to every instance.
	 */
	static boolean isTableView = true;
	Spinner groupingSpinner;
	ListView totalsList;
	ProgressBar progressBar;
	private RelativeLayout chartContainer;
	private ImageButton reportOrGraphButton;
	private ImageButton exportButton;
	private TextView fromDateView;
	private TextView toDateView;
	private LinearLayout titlesRow;
	private TextView descTitleView;
	private TextView intervalTitleView;
	private TextView quantityTitleView;
	private TextView totalSalesView;
	private TextView totalMarginView;
	private View rootView;
	private String screenName = ProductTotalsFragment2.class.getSimpleName();
	/**
	 * 18sp converted to pixels in onCreateView. For example, a scaled density of 2 gives 36px. It
	 * sets the chart's title, value and tick sizes.
	 */
	private static float textSizePx;

	private final Calendar scratchCalendar = Calendar.getInstance();
	SimpleCursorAdapter totalsAdapter;
	CurrencyFormat dataHelper = CurrencyFormat.reload();
	String orderPrefix = "desc ASC, ";
	String orderSuffix = "interval ASC";
	/**
	 * orderBy is computed once, when the field is initialised. Assigning orderPrefix or
	 * orderSuffix later does not change it unless orderBy is reassigned too.
	 */
	String orderBy = orderPrefix + orderSuffix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across configuration changes. Only the views are
		// rebuilt in onCreateView.
		setRetainInstance(true);
		// Guarantees start lies before end. Equal times become a one-day range ending at endTime.
		if (!ReportActivity.startTime.before(ReportActivity.endTime))
			ReportActivity.startTime.add(Calendar.DAY_OF_MONTH, -1);
	}

	@Override
	public void onLoadFinished(Loader loader, Object dataset) {
		Cursor data = (Cursor) dataset;

		// Loader 0 feeds the table and loader 1 feeds the chart.
		switch (loader.getId()) {
		case 0: {
			totalsAdapter.swapCursor(data);
			break;
		}
		case 1: {
			// An empty result removes any old chart and leaves the container empty.
			if (data.getCount() == 0) {
				chartContainer.removeAllViews();
			} else {
				NumberFormat format = NumberFormat.getNumberInstance();

				ChartStyle renderer = new ChartStyle();
				renderer.series.clear();

				ChartSeries series = new ChartSeries(getResources().getString(R.string.sales));
				// The six colours are reused in turn, so the seventh product gets green again.
				int[] seriesColours = new int[] { Color.GREEN, Color.BLUE, Color.MAGENTA, Color.RED, Color.DKGRAY, Color.BLACK };
				series.clearSeries();

				// Now read the data from the cursor
				int valueCount = data.getCount();
				int[] xValues = new int[valueCount];
				String[] labels = new String[valueCount];

				data.moveToFirst();
				for (int i = 0; i < valueCount; i++) {
					// Column 4 is product_total_price and column 1 is desc, following loader 1's
					// projection order (_id, desc, interval, qty, price). The cast truncates, so
					// 12.75 plots as 12.
					xValues[i] = (int) data.getDouble(4);
					labels[i] = data.getString(1);
					series.addValue(labels[i], xValues[i]);
					AxisLabelStyle seriesRendererl = new AxisLabelStyle();
					// series.getItemCount() - 1 is the index of the entry just added, which keeps each
					// colour in step with its product.
					seriesRendererl.lineColor = seriesColours[((series.getItemCount() - 1) % 6)];
					seriesRendererl.visible = true;
					seriesRendererl.numberFormat = format;
					renderer.series.add(seriesRendererl);

					data.moveToNext();
				}

				// Ticks are 80% of the text size, for example 28.8px when textSizePx is 36.
				renderer.tickLength = (float) (textSizePx * 0.8);
				renderer.tickColor = Color.BLACK;
				renderer.lineWidth = -1;
				renderer.showGrid = true;
				renderer.titleSize = textSizePx;
				renderer.valueSize = textSizePx;
				renderer.title = getResources().getString(R.string.sales_product);
				renderer.showPoints = true;

				ImageZoomView chartView = ChartFactory.createChart(getActivity(), series, renderer);
				chartView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Removes the previous chart so the container holds only the newest one.
				if (chartContainer.getChildCount() > 0)
					chartContainer.removeAllViews();
				chartContainer.addView(chartView);
				reportOrGraphButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		}
		// Whichever loader finished, the visible view is then chosen by isTableView, not by the
		// loader id.
		progressBar.setVisibility(View.GONE);

		if (isTableView) {
			totalsList.setVisibility(View.VISIBLE);
			chartContainer.setVisibility(View.GONE);
			titlesRow.setVisibility(View.VISIBLE);
		} else {
			totalsList.setVisibility(View.GONE);
			chartContainer.setVisibility(View.VISIBLE);
			titlesRow.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater baseInflater, ViewGroup parent, Bundle savedInstanceState) {

		// Inflates with PosPrintTheme applied over the activity's theme.
		LayoutInflater inflater = baseInflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PosPrintTheme));
		View rootView = inflater.inflate(R.layout.producttotalsfragment, parent, false);
		this.rootView = rootView;
		textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getActivity().getResources().getDisplayMetrics());
		chartContainer = (RelativeLayout) rootView.findViewById(R.id.chartsRelativeLayout);
		titlesRow = (LinearLayout) rootView.findViewById(R.id.titlesRow);
		reportOrGraphButton = (ImageButton) rootView.findViewById(R.id.reportOrGraphBtn);
		exportButton = (ImageButton) rootView.findViewById(R.id.exportBtn);
		exportButton.setOnClickListener(new ExportClickListener2(this));
		reportOrGraphButton.setOnClickListener(new ReportClickListener(this));

		fromDateView = (TextView) rootView.findViewById(R.id.fromDatetime);
		fromDateView.setTag("isFrom");
		fromDateView.setOnClickListener(new TrueClickListener(this));

		toDateView = (TextView) rootView.findViewById(R.id.toDatetime);
		toDateView.setTag("isTo");
		toDateView.setOnClickListener(new FalseClickListener(this));

		fromDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
		toDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));

		descTitleView = (TextView) rootView.findViewById(R.id.descTitle);
		descTitleView.setOnClickListener(new DescSortClickListener(this));

		intervalTitleView = (TextView) rootView.findViewById(R.id.intervalTitle);
		intervalTitleView.setOnClickListener(new IntervalSortClickListener(this));

		quantityTitleView = (TextView) rootView.findViewById(R.id.quantityTitle);
		quantityTitleView.setOnClickListener(new ProductQtySortClickListener(this));

		totalSalesView = (TextView) rootView.findViewById(R.id.totalSales);
		totalSalesView.setOnClickListener(new TotalSalesSortClickListener(this));

		totalMarginView = (TextView) rootView.findViewById(R.id.totalMargin);
		totalMarginView.setOnClickListener(new TotalMarginSortClickListener(this));

		progressBar = (ProgressBar) rootView.findViewById(R.id.productSpinner);
		totalsList = (ListView) rootView.findViewById(R.id.productTotals);

		groupingSpinner = (Spinner) rootView.findViewById(R.id.groupingOption);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.groupingOptions,
				R.layout.groupingspinnerstyle);
		adapter.setDropDownViewResource(R.layout.groupingspinnerstyle);
		groupingSpinner.setAdapter(adapter);
		// The saved grouping is selected before buildGroupingSql reads the spinner position below,
		// so the first query uses it.
		groupingSpinner.setSelection(ReportActivity.reportGrouping);
		groupingSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this));

		groupingSql = buildGroupingSql();
		exportButton.setVisibility(View.VISIBLE);
		reportOrGraphButton.setVisibility(View.VISIBLE);
		exportButton.setVisibility(View.VISIBLE);
		// The chart loader does not touch totalsAdapter, so it can start before the adapter
		// exists. Every view setGraphMode uses is already assigned at this point, because
		// onCreateLoader calls it.
		getLoaderManager().initLoader(1, null, this);
		// Fields from the database (projection)
		String[] from = new String[] { "desc", "interval", "product_total_qty", "margin", "product_total_price" };
		// Fields on the UI to which we map
		int[] to = new int[] { R.id.totalDesc, R.id.interval, R.id.totalVolume, R.id.totalMargin, R.id.totalSales };

		totalsAdapter = new SimpleCursorAdapter(getActivity(), R.layout.producttotalsrow, null, from, to, 0);
		// ReportCellBinder controls how each cell is bound from the cursor.
		totalsAdapter.setViewBinder(new ReportCellBinder(this));

		totalsList.setAdapter(totalsAdapter);

		// The list stays hidden until loader 0 delivers its first cursor.
		progressBar.setVisibility(View.VISIBLE);
		totalsList.setVisibility(View.GONE);
		// Loader 0 starts only after the adapter is set, because its results are swapped into
		// totalsAdapter, possibly right away for a retained loader.
		getLoaderManager().initLoader(0, null, this);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The localized name replaces the class-name default and is sent as the analytics screen
		// name in onStart.
		screenName = getResources().getString(R.string.ProductTotals);

	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Passing true flips between table and chart and reloads data for the new mode. Passing false
	 * only reapplies the views for the current mode, without any query. The grouping spinner is
	 * hidden in chart mode because loader 1 groups by product alone.
	 */
	void setGraphMode(boolean graphModeOn) {
		if (graphModeOn) {
			if (isTableView) {
				chartContainer.setVisibility(View.VISIBLE);
				titlesRow.setVisibility(View.GONE);
				totalsList.setVisibility(View.GONE);
				groupingSpinner.setVisibility(View.GONE);
				reportOrGraphButton.setImageResource(R.drawable.ic_action_report);
				isTableView = false;
			} else {
				chartContainer.setVisibility(View.GONE);
				titlesRow.setVisibility(View.VISIBLE);
				totalsList.setVisibility(View.VISIBLE);
				groupingSpinner.setVisibility(View.VISIBLE);
				reportOrGraphButton.setImageResource(R.drawable.ic_action_graph);
				isTableView = true;
			}
			if (isTableView) {
				progressBar.setVisibility(View.VISIBLE);
				totalsList.setVisibility(View.GONE);
				getLoaderManager().restartLoader(0, null, this);

			} else
				reloadChart();
		} else if (!isTableView) {
			chartContainer.setVisibility(View.VISIBLE);
			titlesRow.setVisibility(View.GONE);
			totalsList.setVisibility(View.GONE);
			groupingSpinner.setVisibility(View.GONE);
			reportOrGraphButton.setImageResource(R.drawable.ic_action_report);
		} else {
			chartContainer.setVisibility(View.GONE);
			titlesRow.setVisibility(View.VISIBLE);
			totalsList.setVisibility(View.VISIBLE);
			groupingSpinner.setVisibility(View.VISIBLE);
			reportOrGraphButton.setImageResource(R.drawable.ic_action_graph);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-shows the saved grouping and the current range after returning, then reapplies the
		// current mode's views.
		groupingSpinner.setSelection(ReportActivity.reportGrouping);
		fromDateView.setTag("isFrom");
		toDateView.setTag("isTo");

		fromDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
		toDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
		setGraphMode(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Both cases pass the same min and max bounds; only the initial "unixTime" differs. The
	 * request code is 1 for the start time and 0 for the end time, matching onActivityResult.
	 * isStartDate must not be null, since it is unboxed.
	 */
	protected final void showDateDialog(Boolean isStartDate) {
		Bundle b = new Bundle();
		if (isStartDate) {
			b.putLong("minDate", ReportActivity.startTime.getTimeInMillis());
			b.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
			b.putLong("unixTime", ReportActivity.startTime.getTimeInMillis());
		} else {
			b.putLong("minDate", ReportActivity.startTime.getTimeInMillis());
			b.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
			b.putLong("unixTime", ReportActivity.endTime.getTimeInMillis());
		}

		b.putBoolean("isStartDate", isStartDate);
		DateTimePickerDialog dateTimePickerDialog = DateTimePickerDialog.newInstance();
		dateTimePickerDialog.setArguments(b);
		dateTimePickerDialog.setTargetFragment(this, isStartDate ? 1 : 0);
		FragmentManager manager = this.getFragmentManager();
		dateTimePickerDialog.show(manager, "dialog");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dateFromDialog) {
		// Only a positive result code with an intent changes a bound. The grouping rebuild and
		// reload below run for every result.
		if (resultCode > 0 && dateFromDialog != null)
			switch (requestCode) {
			case 0: {
				// A missing "unixTime" extra sets the bound to 0. commit() writes the preference
				// synchronously.
				ReportActivity.endTime.setTimeInMillis(dateFromDialog.getLongExtra("unixTime", 0));
				toDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
				ReportActivity.prefs.edit().putLong("endTimeInMillisecs", ReportActivity.endTime.getTimeInMillis()).commit();
				break;
			}
			case 1: {
				ReportActivity.startTime.setTimeInMillis(dateFromDialog.getLongExtra("unixTime", 0));
				fromDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
				ReportActivity.prefs.edit().putLong("startTimeInMillisecs", ReportActivity.startTime.getTimeInMillis()).commit();
				break;
			}
			default:
				break;
			}
		// The grouping is rebuilt so the reload also picks up any spinner change. Only the visible
		// view's loader is restarted.
		groupingSql = buildGroupingSql();
		if (isTableView) {
			progressBar.setVisibility(View.VISIBLE);
			totalsList.setVisibility(View.GONE);
			getLoaderManager().restartLoader(0, null, this);

		} else
			reloadChart();
		setGraphMode(false);
	}

	/**
	 * Maps the spinner position to a SQLite strftime expression on close_activity_date in local
	 * time; any other position returns an empty string. Positions 0 to 2 group by hour of day, day
	 * of week (Sunday is 0) and month, combining every day, week or year in the range. Positions
	 * 3, 4, 6, 7 and 8 give one group per calendar hour, day, month, year and second, and position
	 * 5 gives one group per year-and-week.
	 */
	final String buildGroupingSql() {
		String groupedInterval = "";
		groupingSpinner.getSelectedItemId();
		switch (groupingSpinner.getSelectedItemPosition()) {
		case 0: {
			groupedInterval = "strftime('%H',close_activity_date,'localtime')";// by hour
			break;
		}
		case 1: {
			groupedInterval = "strftime('%w',close_activity_date,'localtime')";// by day of week
			break;
		}
		case 2: {
			groupedInterval = "strftime('%m',close_activity_date,'localtime')";
			break;
		}
		case 3: {
			// %W between %m and %d does not split groups further, because year, month and day
			// already fix the week.
			groupedInterval = "strftime('%Y%m%W%d%H',close_activity_date,'localtime')";
			break;
		}
		case 4: {
			groupedInterval = "strftime('%Y%m%W%d',close_activity_date,'localtime')";
			break;
		}
		case 5: {
			groupedInterval = "strftime('%Y%W',close_activity_date,'localtime')";
			break;
		}
		case 6: {
			groupedInterval = "strftime('%Y%m',close_activity_date,'localtime')";
			break;
		}
		case 7: {
			groupedInterval = "strftime('%Y',close_activity_date,'localtime')";
			break;
		}
		case 8: {
			groupedInterval = "strftime('%Y%m%d%H%M%S',close_activity_date,'localtime')";
			break;
		}
		default:
			break;
		}
		return groupedInterval;
	}

	/**
	 * Hides everything but the progress bar until loader 1 finishes. restartLoader discards the
	 * previous chart query.
	 */
	public final void reloadChart() {
		progressBar.setVisibility(View.VISIBLE);
		totalsList.setVisibility(View.GONE);
		chartContainer.setVisibility(View.GONE);
		titlesRow.setVisibility(View.GONE);

		getLoaderManager().restartLoader(1, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int options, Bundle args) {
		Loader<Cursor> cursorLoader = null;
		String selection = "";
		String[] selectArgs = {};
		String[] projection = null;
		String sortOrder = "";
		switch (options) {
		case 0: {
			// Worked line: quantity 2, price 10 and discount 0.1 give a subtotal of 18. A
			// surcharge rate of 0.05 adds 0.9, for a gross of 18.9. With exclusive tax at 0.1,
			// 1.89 is added for a total of 20.79. With inclusive tax the total stays 18.9. Margin
			// is that total minus quantity*cost.
			String subtotal = "(quantity*price-quantity*price * discount_rate)";
			String surcharged = "(" + subtotal + " * surcharge_rate)";
			String grossTotal = "(" + surcharged + " + " + subtotal + ")";
			String taxAmount = " CASE WHEN taxable=0 THEN 0 ELSE " + " CASE WHEN flg_tax_incl=0 THEN " + grossTotal
					+ "*tax_rate ELSE " + grossTotal + "-" + grossTotal + "/(1+tax_rate) END END ";
			String productTotal = "CASE WHEN flg_tax_incl=0"

			+ " THEN " + grossTotal + "+" + taxAmount + " ELSE "

			+ grossTotal + " END ";

			// interval comes from groupingSql, so the table's second grouping follows the spinner
			// choice that was current when the loader was created.
			String[] productTotalProjection = { "order_items.rowid AS _id", "desc",
					groupingSql + " AS interval", "SUM(quantity) AS product_total_qty",
					"SUM( " + productTotal + ") AS product_total_price", "Datetime(close_activity_date,'localtime') AS order_total_date",
					"SUM(" + productTotal + "-quantity*cost) AS margin", "SUM(quantity*cost) AS order_total_cost" };
			// Each bound is the instant shifted by the default zone's offset at that instant, in
			// seconds. For example, a +10h zone adds 36,000.
			String[] selectionata = { (ReportActivity.startTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis())) / 1000 + "",
					(ReportActivity.endTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis())) / 1000 + "" };
			// The unbalanced parentheses only close if the query built from this selection wraps
			// it in "(" and ")". The text after the first ")" then becomes a GROUP BY on desc and
			// interval.
			String selection2 = "strftime('%s',close_activity_date,'localtime')>=? " + "AND strftime('%s',close_activity_date,'localtime')<=?) "
					+ "GROUP BY (DESC), (interval ";

			// The table is sorted with orderBy, which by default is desc and then interval.
			cursorLoader = new CursorLoader(getActivity(), DataProvider.historyUri, productTotalProjection, selection2, selectionata, orderBy);
			break;
		}
		case 1: {
			String subtotal = "(quantity*price-quantity*price * discount_rate)";
			String surcharged = "(" + subtotal + " * surcharge_rate)";
			String grossTotal = "(" + surcharged + " + " + subtotal + ")";
			String taxAmount = " CASE WHEN taxable=0 THEN 0 ELSE " + " CASE WHEN flg_tax_incl=0 THEN " + grossTotal
					+ "*tax_rate ELSE " + grossTotal + "-" + grossTotal + "/(1+tax_rate) END END ";
			String productTotal = "CASE WHEN flg_tax_incl=0"

			+ " THEN " + grossTotal + "+" + taxAmount + " ELSE "

			+ grossTotal + " END ";

			// Same amount expressions as loader 0, but the margin names order_items.cost
			// explicitly.
			String[] historyProjection = { "order_items.rowid AS _id", "desc",
					groupingSql + " AS interval", "SUM(quantity) AS product_total_qty",
					"SUM( " + productTotal + ") AS product_total_price", "Datetime(close_activity_date,'localtime') AS order_total_date",
					"SUM(" + productTotal + "-quantity*order_items.cost) AS margin" };

			String[] selectionata = { (ReportActivity.startTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis())) / 1000 + "",
					(ReportActivity.endTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis())) / 1000 + "" };

			// Groups by desc alone, which gives one row and one chart value per product across the
			// whole range.
			String selection2 = "strftime('%s',close_activity_date,'localtime')>=? AND "
					+ "strftime('%s',close_activity_date,'localtime')<=?) " + "GROUP BY (desc ";

			selection = selection2;
			selectArgs = selectionata;
			projection = historyProjection;
			sortOrder = orderBy;

			cursorLoader = new CursorLoader(getActivity(), DataProvider.historyUri, projection, selection, selectArgs, sortOrder);
			break;

		}

		}
		// Every loader creation reapplies the current mode's views, so all views setGraphMode
		// touches must already be assigned.
		setGraphMode(false);
		return cursorLoader;
	}

	@Override
	public void onLoaderReset(Loader loader) {

		// Only the table's cursor is released. A drawn chart stays in its container.
		switch (loader.getId()) {
		case 0: {
			totalsAdapter.swapCursor(null);
			break;
		}
		}
	}

}
