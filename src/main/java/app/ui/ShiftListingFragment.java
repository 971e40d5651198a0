/*
 * Lists drawer reconciliation records, labelled Deposit or Withdrawal and carrying shift sales
 * totals, for the report range in ReportActivity.startTime and endTime. onCreateView builds a
 * SimpleCursorAdapter with no cursor, wires the header, date and export listeners, and starts
 * loader 0. onCreateLoader queries DataProvider.noteUri for that range, and onLoadFinished swaps
 * the cursor in and reveals the list. The date fields open DateTimePickerDialog with this fragment
 * as its target. onActivityResult stores the picked time, saves it to ReportActivity.prefs and
 * restarts the loader.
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
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.ReportActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.TimeZone;

public class ShiftListingFragment extends Fragment implements LoaderManager.LoaderCallbacks {
	private TextView descText;
	private TextView activityDateText;
	private TextView cashAdjustmentText;
	private TextView toDateText;
	private TextView fromDateText;
	private ImageButton exportButton;
	private View rootView;
	ProgressBar progressBar;
	ListView shiftTotalsList;
	/**
	 * Package-private so ExportClickListener3 can read the cursor currently bound to it.
	 */
	SimpleCursorAdapter adapter;
	private Spinner groupingSpinner;
	/**
	 * The loader is raw-typed, so the cursor arrives as an Object and is cast. Setting the
	 * notification URI to historyUri lets the loader reload when that URI reports a change.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		//Get a cursor
	    ((Cursor) cursor).setNotificationUri(getActivity().getContentResolver(),DataProvider.historyUri);
	    //Swap the cursor to the adapter
	    adapter.swapCursor((Cursor) cursor);
		// Reverses the spinner-shown, list-hidden state set before each load.
		progressBar.setVisibility(View.GONE);
		shiftTotalsList.setVisibility(View.VISIBLE);
	}
	/**
	 * Holds the class name until onAttach replaces it with the ReconciliationListing string used
	 * for analytics.
	 */
	private String reportTitle = ShiftListingFragment.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// startTime and endTime are static and shared with ReportActivity. Example: if both are
		// 10:00 on the same day, start moves to 10:00 the day before, so the query range is not
		// empty.
		if (!ReportActivity.startTime.before(ReportActivity.endTime)) {
			//the interval is probably zero so back up start date by one day
			ReportActivity.startTime.add(Calendar.DATE, -1);
		}
	}
	private final Calendar calendar = Calendar.getInstance();
	/**
	 * orderBy is joined once at construction ("desc ASC, activity_date ASC"). Changing descOrder
	 * or dateOrder later does not change it unless orderBy is rebuilt.
	 */
	String descOrder = "desc ASC, ";
	String dateOrder = "activity_date ASC";
	String orderBy = descOrder+dateOrder;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Using new context to isolate the cloned interface from the app theme
		inflater = inflater.cloneInContext(
		        new ContextThemeWrapper(getActivity(), R.style.PosPrintTheme));
		rootView = inflater.inflate(R.layout.shiftlistingfragment, container, false);
		groupingSpinner = (Spinner)rootView.findViewById(R.id.groupingOption);
		groupingSpinner.setVisibility(View.GONE);
		exportButton = (ImageButton) rootView.findViewById(R.id.exportBtn);
		exportButton.setOnClickListener(new ExportClickListener3(this));
		fromDateText = (TextView) rootView.findViewById(R.id.fromDatetime);
		// The same tags are set again in onResume.
		fromDateText.setTag("isFrom");
		fromDateText.setOnClickListener(new FromDateClickListener(this));
		toDateText = (TextView) rootView.findViewById(R.id.toDatetime);
		toDateText.setTag("isTo");
		toDateText.setOnClickListener(new ToDateClickListener(this));

		// The flags give a numeric date plus the time of day.
		fromDateText.setText(android.text.format.DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(),android.text.format.DateUtils.FORMAT_SHOW_TIME|android.text.format.DateUtils.FORMAT_NUMERIC_DATE | android.text.format.DateUtils.FORMAT_SHOW_DATE));
		toDateText.setText(android.text.format.DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME|android.text.format.DateUtils.FORMAT_NUMERIC_DATE | android.text.format.DateUtils.FORMAT_SHOW_DATE));
		descText = (TextView) rootView.findViewById(R.id.desc);
		descText.setOnClickListener(new SortToggleListener2(this));
		activityDateText = (TextView) rootView.findViewById(R.id.activityDate);
		activityDateText.setOnClickListener(new ActivityDateClickListener(this));
		cashAdjustmentText = (TextView) rootView.findViewById(R.id.cashAdjustment);
		cashAdjustmentText.setOnClickListener(new SortToggleListener3(this));
		progressBar = (ProgressBar) rootView.findViewById(R.id.shiftSpinner);
		shiftTotalsList = (ListView) rootView.findViewById(R.id.shiftTotals);
		exportButton.setVisibility(View.VISIBLE);
	    // For the cursor adapter, specify which columns go into which views
	    String[] fromColumns = {"activity_date","desc","shift_open_amount","shift_cash_payment","shift_card_payment","shift_sales_on_account","shift_account_payment","shift_total_sales","amount"};
	    // Matched by index with fromColumns. For example, the ninth column, amount, fills
	    // R.id.cashAdjustment. shift_end_balance is queried but has no view.
	    int[] toViews = {R.id.activityDate,R.id.desc,R.id.lastReconciliationAmount,R.id.cashSales,R.id.cardSales,R.id.accountSales,R.id.accountPayments,R.id.totalSales,R.id.cashAdjustment};
	    
	    // Create an empty adapter we will use to display the loaded data.
	    // We pass null for the cursor, then update it in onLoadFinished()
	    adapter = new SimpleCursorAdapter(getActivity(),
	            R.layout.shiftlistingrow, null,
	            fromColumns, toViews, 0);
	    // Each cell goes to CursorBinder first, and the adapter's default text binding applies
	    // only to cells it declines.
	    adapter.setViewBinder(new CursorBinder(this));
	    shiftTotalsList.setAdapter(adapter);
	    // Shows the spinner and hides the list until onLoadFinished reverses both.
	    progressBar.setVisibility(View.VISIBLE);
	    //Hide the list until the data is ready...
	    shiftTotalsList.setVisibility(View.GONE);
	    // Prepare the loader.  Either re-connect with an existing one,
	    // or start a new one.
	    getLoaderManager().initLoader(0, null, this);
		return rootView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		reportTitle=getString(R.string.ReconciliationListing);

	}

	@Override
	public void onStart() {
	    super.onStart();
	    // Sends one screen view under reportTitle each time the fragment starts.
	    Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		tracker.setScreenName(reportTitle);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		fromDateText.setTag("isFrom");
		toDateText.setTag("isTo");

		// Labels are refreshed and restartLoader is used instead of initLoader, so returning to
		// the screen queries again with the current range and orderBy.
		fromDateText.setText(android.text.format.DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(),android.text.format.DateUtils.FORMAT_SHOW_TIME|android.text.format.DateUtils.FORMAT_NUMERIC_DATE | android.text.format.DateUtils.FORMAT_SHOW_DATE));
		toDateText.setText(android.text.format.DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME|android.text.format.DateUtils.FORMAT_NUMERIC_DATE | android.text.format.DateUtils.FORMAT_SHOW_DATE));

	    progressBar.setVisibility(View.VISIBLE);
	    //Hide the list until the data is ready...
	    shiftTotalsList.setVisibility(View.GONE);
	    // Reload the data for the current date range
	    getLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	
	}
	/**
	 * Both modes pass the same range and differ only in the starting time. Request code 1 marks a
	 * start pick and 0 an end pick, matching the cases in onActivityResult.
	 */
	protected final void showDateTimePicker(Boolean isStartDate) {
		Bundle args = new Bundle();
        if (isStartDate) {
			args.putLong("minDate", ReportActivity.startTime.getTimeInMillis());
			args.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
            args.putLong("unixTime", ReportActivity.startTime.getTimeInMillis());
        } else {
			args.putLong("minDate", ReportActivity.startTime.getTimeInMillis());
			args.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
            args.putLong("unixTime", ReportActivity.endTime.getTimeInMillis());
        }
        args.putBoolean("isStartDate",isStartDate);
    	FragmentManager fm = getFragmentManager();
    	DateTimePickerDialog dateTimePickerDialog =DateTimePickerDialog.newInstance();
    	dateTimePickerDialog.setArguments(args);
    	dateTimePickerDialog.setTargetFragment(ShiftListingFragment.this, isStartDate ? 1 : 0);
        dateTimePickerDialog.show(fm,"dialog");
        
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a positive result code with data changes the range. Every result still reloads the
		// list below.
		if (resultCode > 0 && data != null) {
			
			switch(requestCode) {
				case 0: //end time
					// getLongExtra falls back to 0 when unixTime is missing.
					ReportActivity.endTime.setTimeInMillis(data.getLongExtra("unixTime",0));
			        toDateText.setText(android.text.format.DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME|android.text.format.DateUtils.FORMAT_NUMERIC_DATE | android.text.format.DateUtils.FORMAT_SHOW_DATE));
					// commit writes the preference synchronously under endTimeInMillisecs, where
					// it is kept.
					ReportActivity.prefs.edit().putLong("endTimeInMillisecs", ReportActivity.endTime.getTimeInMillis()).commit();
					break;
				case 1: //start time
					ReportActivity.startTime.setTimeInMillis(data.getLongExtra("unixTime",0));
			        fromDateText.setText(android.text.format.DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(),android.text.format.DateUtils.FORMAT_SHOW_TIME|android.text.format.DateUtils.FORMAT_NUMERIC_DATE | android.text.format.DateUtils.FORMAT_SHOW_DATE));
					ReportActivity.prefs.edit().putLong("startTimeInMillisecs", ReportActivity.startTime.getTimeInMillis()).commit();
					break;
				default:
					break;
	    	}
		}	
	    // The reload runs even when nothing changed, so the list is refreshed after any dialog
	    // result.
	    progressBar.setVisibility(View.VISIBLE);
	    //Hide the list until the data is ready...
	    shiftTotalsList.setVisibility(View.GONE);
	    getLoaderManager().restartLoader(0, null, this);


	}
	/**
	 * Example of the selection arguments: a start of 1,000,000,000,000 ms at UTC+10 (offset
	 * 36,000,000 ms) becomes (1,000,000,000,000 + 36,000,000) / 1000 = 1,000,036,000 seconds. The
	 * offset is added because each row's activity_date is converted to local wall time before
	 * strftime('%s') turns it into seconds. Both ends of the range are inclusive, and the account
	 * and type ids are fixed.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		    // ifnull turns a missing ad.desc into an empty string, since concatenating NULL in
		    // SQLite yields NULL. activity_date is returned in local time for display.
		    String[] fields = new String[] {
				"t.rowid AS _id"
				, "case when is_left = 1 then  'Deposit '||ifnull(ad.desc,'') else 'Withdrawal '||ifnull(ad.desc,'') end as desc"
				, "ad.shift_open_amount as shift_open_amount"
				, "ad.shift_cash_payment as shift_cash_payment"
				, "ad.shift_card_payment as shift_card_payment"
				, "ad.shift_sales_on_account as shift_sales_on_account"
				, "ad.shift_account_payment as shift_account_payment"
				, "ad.shift_total_sales as shift_total_sales"
				, "ad.shift_end_balance as shift_end_balance"
				, "amount AS amount"
				, "Datetime(t.activity_date,'localtime') AS activity_date"
			};
		      
		        // Returns a new CursorLoader
		        return new CursorLoader(
		            getActivity(),   // Parent activity context
		            DataProvider.noteUri,        // Table to query
		            fields,     // Projection to return
		            "strftime('%s',activity_date,'localtime')>=? AND strftime('%s',activity_date,'localtime')<=? AND td.account_id=? AND t.type_id=?",            // Selection clause
		            new String[] {
			    			""+((ReportActivity.startTime.getTimeInMillis()+TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis()))/1000)
			    			, ""+((ReportActivity.endTime.getTimeInMillis()+TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis()))/1000)
			    			,"1"
			    			, "2"
			    		}, // Selection arguments
		            orderBy             // Default sort order
		        );
		    
	}

	@Override
	public void onLoaderReset(Loader loader) {

        // Drops the cursor so the adapter stops referring to one the loader is about to release.
        adapter.swapCursor(null);
	}
}
