/*
 * Lists account transactions between ReportActivity's shared static startTime and endTime, loaded
 * through a CursorLoader on DataProvider.noteUri. onCreateView builds the views and starts loader
 * 0. onResume and onActivityResult show the progress bar, hide the list and restart the loader,
 * and onLoadFinished reverses that and swaps in the new cursor. showDatePicker opens a
 * DateTimePickerDialog aimed back at this fragment, and onActivityResult writes the chosen time
 * into the static calendar, its label and the saved preferences. onStart reports the screen to the
 * analytics tracker under the name set in onAttach.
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

public class TransactionsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks {

    private View rootView;
    /**
     * Created in onCreateView with no cursor, and gets one only when the loader finishes.
     */
    SimpleCursorAdapter transactionsAdapter;
    ProgressBar loadingProgress;
    ListView transactionsList;
    private ImageButton exportButton;
    private Spinner groupingSpinner;
    private TextView fromDateView;
    private TextView toDateView;
    private TextView descTitleView;
    private String screenName = TransactionsFragment.class.getSimpleName();

    /**
     * The cursor watches tagUri, not the noteUri it was queried from. A change notified on tagUri
     * therefore makes the loader reload.
     */
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        loadingProgress.setVisibility(View.GONE);
        transactionsList.setVisibility(View.VISIBLE);
        cursor.setNotificationUri(getActivity().getContentResolver(), DataProvider.tagUri);
        transactionsAdapter.swapCursor(cursor);
    }
    String sortPrimary = "desc ASC, ";
    String sortSecondary = "interval ASC";
    String sortOrder = sortPrimary + sortSecondary;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If start is not before end, start moves back one day; equal
        // times of 10:00 become start 10:00 the previous day. This changes the shared static
        // startTime.
        boolean startBeforeEnd = ReportActivity.startTime.before(ReportActivity.endTime);
        if (!startBeforeEnd)
            ReportActivity.startTime.add(Calendar.DATE, -1);
        // Inflating through a clone wrapped in PosPrintTheme gives this layout that theme whatever
        // the activity's theme is.
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PosPrintTheme));
        rootView = themedInflater.inflate(R.layout.transactionslistfragment, container, false);
        View view = rootView;
        exportButton = (ImageButton)rootView.findViewById(R.id.exportBtn);
        exportButton.setOnClickListener(new TransactionListingClickListener(this));
        groupingSpinner = (Spinner)view.findViewById(R.id.groupingOption);
        // Hidden because the query below does no grouping.
        groupingSpinner.setVisibility(View.GONE);
        fromDateView = (TextView)view.findViewById(R.id.fromDatetime);
        // The tags tell the two date views apart; onResume sets them again.
        fromDateView.setTag("isFrom");
        fromDateView.setOnClickListener(new ShowTrueClickListener(this));
        toDateView = (TextView)view.findViewById(R.id.toDatetime);
        toDateView.setTag("isTo");
        toDateView.setOnClickListener(new ShowFalseClickListener(this));
        // The labels show a numeric date with time, in the device's format.
        fromDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        toDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        descTitleView = (TextView)view.findViewById(R.id.descTitle);
        descTitleView.setOnClickListener(new DescClickListener(this));
        loadingProgress = (ProgressBar)rootView.findViewById(R.id.productSpinner);
        transactionsList = (ListView)rootView.findViewById(R.id.transactionsListView);
        exportButton.setVisibility(View.VISIBLE);
        // Columns and view ids pair by position: _id with tr, activitydate with tr4, acc with tr5,
        // DR with tr7 and CR with tr9. The two arrays must keep the same length and order, and
        // each name must match an alias in onCreateLoader's projection.
        String[] columns = new String[] {
                "_id", "activitydate", "acc", "DR", "CR"
        };
        int[] viewIds = new int[] {
                R.id.tr, R.id.tr4, R.id.tr5, R.id.tr7, R.id.tr9
        };
        transactionsAdapter =
                new SimpleCursorAdapter(getActivity(),
                        R.layout.transactionslistrow, null, columns, viewIds, 0);
        transactionsAdapter.setViewBinder(new EmptyViewBinder(this));
        transactionsList.setAdapter(transactionsAdapter);
        // initLoader reuses loader 0 if this fragment's LoaderManager already holds one, rather
        // than querying again.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the class-name default with the localized title before onStart sends it to the
        // tracker.
        screenName = getResources().getString(R.string.TransactionListing);
    }

    public void onStart() {
        super.onStart();
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER);

        tracker.setScreenName(screenName);

        tracker.send((new com.google.android.gms.analytics.HitBuilders.AppViewBuilder()).build());
    }

    /**
     * Because the start and end times are static and shared, the labels are refreshed from them
     * here. The loader is restarted so that every resume runs the query again.
     */
    public void onResume() {
        super.onResume();
        fromDateView.setTag("isFrom");
        toDateView.setTag("isTo");
        fromDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        toDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        loadingProgress.setVisibility(View.VISIBLE);
        transactionsList.setVisibility(View.GONE);
        getLoaderManager().restartLoader(0, null, this);
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Both branches send the same bounds, the current start and end, and differ only in the
     * initial time. The target request code is 1 for start and 0 for end, and onActivityResult
     * switches on it.
     */
    protected final void showDatePicker(Boolean isStartDate) {
        Bundle bundle = new Bundle();
        if (isStartDate) {
            bundle.putLong("minDate", ReportActivity.startTime.getTimeInMillis());
            bundle.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
            bundle.putLong("unixTime", ReportActivity.startTime.getTimeInMillis());
        } else {
            bundle.putLong("minDate", ReportActivity.startTime.getTimeInMillis());
            bundle.putLong("maxDate", ReportActivity.endTime.getTimeInMillis());
            bundle.putLong("unixTime", ReportActivity.endTime.getTimeInMillis());
        }
        bundle.putBoolean("isStartDate", isStartDate);
        DateTimePickerDialog dialog = DateTimePickerDialog.newInstance();
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, isStartDate ? 1 : 0);
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * A bound is updated only for a positive result code with an intent; a missing unixTime extra
     * gives 0, the epoch. The loader restarts on every call, even when nothing changed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode > 0 && intent != null)
            switch (requestCode) {
                case 0:
                    ReportActivity.endTime.setTimeInMillis(intent.getLongExtra("unixTime", 0L));
                    toDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.endTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    // commit writes the new end time synchronously under its own key before the
                    // reload starts.
                    ReportActivity.prefs.edit().putLong("endTimeInMillisecs", ReportActivity.endTime.getTimeInMillis()).commit();
                    break;

                case 1:
                    ReportActivity.startTime.setTimeInMillis(intent.getLongExtra("unixTime", 0L));
                    fromDateView.setText(DateUtils.formatDateTime(getActivity(), ReportActivity.startTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    // Saved under its own key, separate from the end time.
                    ReportActivity.prefs.edit().putLong("startTimeInMillisecs", ReportActivity.startTime.getTimeInMillis()).commit();
                    break;
            }
        loadingProgress.setVisibility(View.VISIBLE);
        transactionsList.setVisibility(View.GONE);
        getLoaderManager().restartLoader(0, null, this);
    }

    public Loader onCreateLoader(int id, Bundle args) {
        // Bounds are epoch milliseconds plus the default zone's offset at that instant (at UTC+10
        // that adds 36,000,000), converted to seconds to match strftime('%s').
        String startSeconds = "" + (ReportActivity.startTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.startTime.getTimeInMillis())) / 1000L;
        // Aliases must match the adapter's column names. The CASE pair puts the amount in DR when
        // is_left is 1 and in CR when it is 0, so at most one side of a row is nonzero.
        String projection[] = new String[] {
                "t._id as _id", "tt.desc as typedesc", "t.reference as tref", "t.reference_id as trefid",  "ad.DESC as note", "Datetime(t.activity_date,'localtime') AS activitydate", "a.desc as acc", "at.desc as acctype", "case when is_left = 1 then td.amount else 0 end as DR ", "case when is_left = 0 then td.amount else 0 end as CR "
        };
        // Both bounds are inclusive, and integer division drops milliseconds: an end of 1,000,500
        // ms at offset 0 gives "1000".
        String selectionArgs[] = new String[] {
                startSeconds, "" + (ReportActivity.endTime.getTimeInMillis() + TimeZone.getDefault().getOffset(ReportActivity.endTime.getTimeInMillis())) / 1000L
        };
        return new CursorLoader(getActivity(),
                DataProvider.noteUri, projection, "strftime('%s',activitydate,'localtime')>=? AND strftime('%s',activitydate,'localtime')<=?", selectionArgs, null);
    }

    /**
     * Drops the adapter's cursor so it stops using the cursor the loader is releasing.
     */
    public void onLoaderReset(Loader loader) {
        transactionsAdapter.swapCursor(null);
    }
}
