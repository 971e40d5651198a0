/*
 * Shows a sortable product inventory table, loaded through a CursorLoader from
 * DataProvider.summaryUri into a SimpleCursorAdapter whose balance and money columns are formatted
 * by InventoryRowBinder. Each load hides the list behind a progress bar, and onLoadFinished swaps
 * in the cursor and shows the list again. SortToggleListener and ExportClickListener work directly
 * on the package-visible fields: the first flips the sort order and restarts loader 0, and the
 * second exports the adapter's current rows. Report dates live in static calendars on
 * ReportActivity, which this fragment reads, adjusts and saves to preferences.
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

/**
 * Shows a product inventory listing.
 */

public class InventoryListingFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private TextView sortHeader;
    /**
     * Shared with ExportClickListener, which exports whatever cursor this adapter holds.
     */
    SimpleCursorAdapter adapter;
    private ImageButton exportButton;
    private Spinner groupingSpinner;
    /**
     * Holds the class name until onAttach replaces it with the localized title that onStart sends
     * to analytics as the screen name.
     */
    private String title = InventoryListingFragment.class.getSimpleName();
    private final Calendar calendar = Calendar.getInstance();
    private TextView fromText;
    private TextView toText;
    ListView productList;
    ProgressBar progressBar;
    CurrencyFormat priceFormatter = CurrencyFormat.reload();
    /**
     * Sort clause on the desc column; SortToggleListener flips it between ascending and
     * descending.
     */
    String sortOrder = "desc ASC ";
    /**
     * The clause that onCreateLoader actually uses; SortToggleListener keeps it in step with
     * sortOrder.
     */
    String currentSortOrder = sortOrder;
    private View rootView;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // swapCursor does not close the previous cursor, which stays under the loader's control.
        adapter.swapCursor(cursor);
        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);

        // Ensures start is earlier than end: if the stored start equals or follows the end, it
        // moves back one day. For example, start and end both at 10:00 today leaves start at 10:00
        // yesterday.
        if(!ReportActivity.startTime.before(ReportActivity.endTime)){
            ReportActivity.startTime.add(Calendar.DATE, -1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wraps the activity in PosPrintTheme and clones the inflater, so this layout is inflated
        // with that theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PosPrintTheme);
        LayoutInflater localInflater = inflater.cloneInContext(ctw);

        rootView = localInflater.inflate(R.layout.inventorylistingfragment,
                container, false);

        groupingSpinner = (Spinner) rootView.findViewById(R.id.groupingOption);

        // Grouping and the from-date controls are hidden for this report; toText is kept because
        // onActivityResult writes the end time into it.
        groupingSpinner.setVisibility(View.GONE);

        exportButton = (ImageButton) rootView.findViewById(R.id.exportBtn);
        exportButton.setOnClickListener(new ExportClickListener(this));


        fromText = (TextView) rootView.findViewById(R.id.fromDatetime);
        fromText.setVisibility(View.GONE);
        TextView fromLabel = (TextView) rootView.findViewById(R.id.fromDateLabel);
        fromLabel.setVisibility(View.GONE);

        TextView toLabel = (TextView) rootView.findViewById(R.id.toDateLabel);
        toLabel.setVisibility(View.GONE);
        toText = (TextView) rootView.findViewById(R.id.toDatetime);



        sortHeader = (TextView) rootView.findViewById(R.id.descTitle);
        sortHeader.setOnClickListener(new SortToggleListener(this));

        progressBar = (ProgressBar) rootView
                .findViewById(R.id.productSpinner);

        productList = (ListView) rootView.findViewById(R.id.productTotals);

        exportButton.setVisibility(View.VISIBLE);

        // For the cursor adapter, specify which columns go into which views
        String[] fromColumns = {"desc", "opening_balance", "purchased", "sold", "reorder_lvl", "balance", "cost", "avg_cost", "tax_paid"};

        // Matched by index to fromColumns, so both arrays must keep the same order and length.
        int[] toViews = {R.id.desc, R.id.opening_balance, R.id.purchases, R.id.sold, R.id.reorder_lvl, R.id.balance, R.id.std_cost, R.id.avg_cost, R.id.tax_paid};

        // Initialize the adapter
        adapter = new SimpleCursorAdapter(getActivity(),
                R.layout.inventorylistingrow, null,
                fromColumns, toViews, 0);


        adapter.setViewBinder(new InventoryRowBinder(this));

        productList.setAdapter(adapter);

        // Until the first load finishes, only the progress bar shows.
        progressBar.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        LoaderManager loaderMgr = getLoaderManager();
        loaderMgr.initLoader(0, null, this);

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        title = getResources().getString(R.string.InventoryListing);
    }

    @Override
    public void onStart() {
        super.onStart();

        App app = (App) getActivity().getApplication();
        Tracker tracker = app.getTracker(App.TrackerId.APP_TRACKER);
        tracker.setScreenName(title);

        tracker.send(new HitBuilders.AppViewBuilder().build());


    }

    @Override
    public void onResume() {
        super.onResume();

        progressBar.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);


        LoaderManager loaderMgr = getLoaderManager();
        // Restarting on every resume rereads the summary, so the table reflects the data each time
        // the screen returns.
        loaderMgr.restartLoader(0, null, this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only positive result codes with data are handled. Request 0 carries a new end time and
        // request 1 a new start time, both in the unixTime extra, which falls back to 0 if it is
        // absent.
        if (resultCode > 0 && data != null) {
            switch (requestCode) {
                case 0: // end time picked
                    ReportActivity.endTime.setTimeInMillis(data.getLongExtra("unixTime", 0L));
                    toText.setText(DateUtils.formatDateTime(getActivity(),
                            ReportActivity.endTime.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE
                    ));
                    // commit writes the preference synchronously, so the chosen end time is stored
                    // before the reload below.
                    ReportActivity.prefs.edit().putLong("endTimeInMillisecs", ReportActivity.endTime.getTimeInMillis()).commit();
                    break;

                case 1: // start time picked
                    ReportActivity.startTime.setTimeInMillis(data.getLongExtra("unixTime", 0L));
                    fromText.setText(DateUtils.formatDateTime(
                            getActivity(),
                            ReportActivity.startTime.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE
                    ));
                    ReportActivity.prefs.edit().putLong("startTimeInMillisecs", ReportActivity.startTime.getTimeInMillis()).commit();
                    break;
            }
        }


        // The report reloads after every result, including ones skipped above.
        progressBar.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        LoaderManager loaderMgr = getLoaderManager();
        loaderMgr.restartLoader(0, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // price is queried but is not in fromColumns, so no view shows it; the order of the others
        // sets the indexes InventoryRowBinder tests.
        String[] cols = new String[]{"_id", "desc", "opening_balance", "purchased", "sold", "reorder_lvl", "balance", "cost", "avg_cost", "tax_paid", "price"};
        String order = currentSortOrder;

        // No selection is passed, and rows are ordered by currentSortOrder.
        return new CursorLoader(getActivity(), DataProvider.summaryUri, cols, null, null, order);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the loader's cursor.
        adapter.swapCursor(null);
    }

}
