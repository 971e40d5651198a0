/*
 * Lists rows of the tag map content URI whose activity_date falls within the span held in
 * ReportActivity's static startTime and endTime calendars, newest first. A CursorLoader feeds a
 * SimpleCursorAdapter. onResume and onActivityResult show the progress bar, hide the list and
 * restart the loader, and onLoadFinished reverses that once the cursor arrives. showDatePicker
 * opens a DateTimePickerDialog that targets this fragment, using request code 1 for the start and
 * 0 for the end. onActivityResult writes the chosen time back into the matching calendar, its date
 * view and the shared preferences. The export button hands the adapter's cursor to
 * EventLogExportClickListener.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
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

public class OptionPanel extends Fragment implements
		LoaderManager.LoaderCallbacks {
	SimpleCursorAdapter adapter;
	private String title=OptionPanel.class.getSimpleName();
	private TextView fromDateView;
	private TextView toDateView;
	private ProgressBar progressBar;
	private ImageButton exportButton;
	private Spinner groupingSpinner;
	private View rootView;
	private ListView listView;
	private String descOrder="desc ASC, ";
	private String dateOrder="activity_date ASC";
	private String sortOrder=descOrder+dateOrder;
	@Override
	public void onLoadFinished(Loader loader, Object cursor) {

		Cursor c=(Cursor)cursor;
		// Watching the tag map URI reloads the list when its data changes; a null cursor is still
		// swapped in and the list is still shown.
		if(c!=null){
			c.setNotificationUri(getActivity().getContentResolver(),
				DataProvider.tagMapUri);
		}

		adapter.swapCursor(c);
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps this fragment instance across configuration changes instead of recreating it.
		setRetainInstance(true);
		// An equal or reversed span moves the start back one day: a start and end both at 10:00
		// give a start of 10:00 on the previous day. A start more than a day after the end stays
		// after it.
		if(!ReportActivity.startTime.before(ReportActivity.endTime)){
			ReportActivity.startTime.add(Calendar.DATE, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ContextThemeWrapper posContextWrapper = new ContextThemeWrapper(
				getActivity(), R.style.PosPrintTheme);
		// Cloning the inflater with the themed wrapper applies PosPrintTheme to this layout
		// without changing the activity's theme.
		LayoutInflater inflaterPos=inflater.cloneInContext(posContextWrapper);
		View view = inflaterPos.inflate(R.layout.eventlogfragment,
				container, false);
		rootView = view;
		
		this.groupingSpinner = (Spinner) rootView
				.findViewById(R.id.groupingOption);
		this.groupingSpinner.setVisibility(View.GONE);

		exportButton = (ImageButton) rootView
				.findViewById(R.id.exportBtn);
		exportButton.setOnClickListener(new EventLogExportClickListener( this));

		fromDateView = (TextView) view.findViewById(R.id.fromDatetime);
		// The tags mark which date view is which and are set again in onResume.
		fromDateView.setTag("isFrom");

		fromDateView.setOnClickListener(new EnableOnClickListener(this));

		toDateView = (TextView) view.findViewById(R.id.toDatetime);
		toDateView.setTag("isTo");
		toDateView.setOnClickListener(new DisableOnClickListener(
				this));

		fromDateView.setText(DateUtils.formatDateTime(getActivity(),
				ReportActivity.startTime.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE));
		toDateView.setText(DateUtils.formatDateTime(getActivity(),
				ReportActivity.endTime.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE));

		progressBar = (ProgressBar) rootView
				.findViewById(R.id.shiftSpinner);
		listView = (ListView) rootView.findViewById(R.id.eventloglist);
		exportButton.setVisibility(View.VISIBLE);

		String[] from = { "activity_date","desc" };
		int[] to = {R.id.eventDate, R.id.eventDesc  };

		 adapter = new SimpleCursorAdapter(getActivity(),
				 R.layout.eventlogrow, null,
				 from, to, 0);

		adapter.setViewBinder(new NoOpViewBinder(this));
		// Looks up the same view that the listView field already holds.
		ListView listView = (ListView) rootView.findViewById(R.id.eventloglist);
		listView.setAdapter(adapter);

		// Loader id 0 is the one that onResume and onActivityResult later restart with the current
		// span.
		getLoaderManager().initLoader(0, null, this);
		return view;

	}
	

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// This resource string becomes the analytics screen name sent in onStart.
		this.title=this.getResources().getString(
				R.string.NoSaleList);
	}

	@Override
	public void onStart(){
		super.onStart();
		Tracker t = ((App) this
				.getActivity().getApplication()).getTracker(
				App.TrackerId.APP_TRACKER);
		t.setScreenName(this.title);
		t.send(new HitBuilders.AppViewBuilder().build());
		
	}
	
	@Override
	public void onResume() {

		super.onResume();
		this.fromDateView.setTag("isFrom");
		this.toDateView.setTag("isTo");
		fromDateView.setText(DateUtils.formatDateTime(getActivity(),
				ReportActivity.startTime.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE));
		toDateView.setText(DateUtils.formatDateTime(getActivity(),
				ReportActivity.endTime.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE));

		// Runs on every resume, so a span changed elsewhere is queried again.
		this.progressBar.setVisibility(View.VISIBLE);
		this.listView.setVisibility(View.GONE);
		getLoaderManager().restartLoader(0, null, this);

	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){

		// Only a positive result code with data changes a calendar. Request code 0 sets the end
		// and 1 the start, the codes that showDatePicker assigns, and a missing unixTime extra
		// yields 0 ms.
		if(resultCode>0 && data!=null){
		switch(requestCode){
		case 0:
			ReportActivity.endTime.setTimeInMillis(data.getLongExtra("unixTime", 0));
			toDateView.setText(DateUtils.formatDateTime(getActivity(),
					ReportActivity.endTime.getTimeInMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE));
			ReportActivity.prefs.edit().putLong("endTimeInMillisecs",
					ReportActivity.endTime.getTimeInMillis()).commit();
			break;
		case 1:
			ReportActivity.startTime.setTimeInMillis(data.getLongExtra("unixTime", 0));
			fromDateView.setText(DateUtils.formatDateTime(getActivity(),
					ReportActivity.startTime.getTimeInMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE));
			ReportActivity.prefs
					.edit()
					.putLong("startTimeInMillisecs",
							ReportActivity.startTime.getTimeInMillis())
					.commit();
			break;
		}
		}
		// The list reloads even when the result was ignored.
		this.progressBar.setVisibility(View.VISIBLE);
		this.listView.setVisibility(View.GONE);
		getLoaderManager().restartLoader(0, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		// The aliased expression reuses the name activity_date to present the stored date in local
		// time.
		String[] projection = { "_id", "activity_date", 
				"desc",
				"Datetime(activity_date,'localtime') AS activity_date"
				};

		// Both bounds are inclusive and compare local-time seconds since the epoch, matching the
		// offset-shifted arguments below.
		String selection="strftime('%s',activity_date,'localtime')>=? AND strftime('%s',activity_date,'localtime')<=?";
		// Each bound is shifted by the default zone's offset at its own instant, so daylight
		// saving is applied per bound, then converted to seconds. For example, 1,000,000 ms at
		// +10:00 adds 36,000,000, giving "37000".
		String[] selectionArgs =new String[] {
		(ReportActivity.startTime.getTimeInMillis()+TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis()))/1000+"",
		(ReportActivity.endTime.getTimeInMillis()+TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis()))/1000 + "" };
		
		return new CursorLoader(getActivity(), DataProvider.tagMapUri,
				projection, selection,
				selectionArgs,"activity_date DESC");

	}

	@Override
	public void onLoaderReset(Loader arg0) {

		adapter.swapCursor(null);
	}
	/**
	 * Both branches pass the same minDate and maxDate, the current span. Only the initial unixTime
	 * differs: it is the bound being edited.
	 */
	protected final void showDatePicker(Boolean isStartDate) {

		Bundle bundle = new Bundle();
		if (isStartDate) {

			bundle.putLong("minDate",
					ReportActivity.startTime.getTimeInMillis());
			bundle.putLong("maxDate",
					ReportActivity.endTime.getTimeInMillis());
			bundle.putLong("unixTime",
					ReportActivity.startTime.getTimeInMillis());
		} else {
			bundle.putLong("minDate",
					ReportActivity.startTime.getTimeInMillis());
			bundle.putLong("maxDate",
					ReportActivity.endTime.getTimeInMillis());
			bundle.putLong("unixTime",
					ReportActivity.endTime.getTimeInMillis());
		}
		bundle.putBoolean("isStartDate", isStartDate);
		DateTimePickerDialog dialogFragment = DateTimePickerDialog.newInstance();
		dialogFragment.setArguments(bundle);
		// Request code 1 marks the start date and 0 the end, as onActivityResult expects.
		dialogFragment
				.setTargetFragment(this, isStartDate ? 1 : 0);
		dialogFragment
				.show(getFragmentManager(), "dialog");
	}

}
