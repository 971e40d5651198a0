/*
 * Lists service tables from DataProvider.recurringUri, sorted by table number, and lets the user
 * pick, edit or swipe-delete them. onCreate wires a SimpleCursorAdapter with TableRowViewBinder,
 * an ExpandablePanel touch handler whose DeleteSelectionCallback asks for confirmation, and
 * TableItemClickListener, which returns the chosen table to the caller. Loader 0 feeds the adapter
 * through onCreateLoader and onLoadFinished and is restarted on each resume. A RESULT_OK from the
 * edit screen is passed straight back to this activity's caller.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TableServiceListActivity extends Activity
	implements LoaderManager.LoaderCallbacks {

	private float lastX = Float.NaN;
	private float lastY = Float.NaN;
	private String screenName = TableServiceListActivity.class.getSimpleName();
	/**
	 * Built with the activity itself and started from onCreate.
	 */
	private final TableServiceActionCallback actionModeCallback =
			new TableServiceActionCallback(this);


	// Deletes the table row with the given id
	static void deleteTable(TableServiceListActivity activity, long tableId) {

		// The id is both appended as a path segment and passed as the _id=? argument, e.g. tableId
		// 7 gives recurringUri/7 with selection args {"7"}.
		Uri uri = Uri.parse(DataProvider.recurringUri + "/" + tableId);

		// Any exception from the resolver is caught and shown as a long toast, so the method
		// returns normally either way.
		try {
			App.instance.getContentResolver().delete(uri, "_id=?",
					new String[]{Long.toString(tableId)});
			return;
		} catch (Exception e) {
			Toast.makeText(App.instance,
					activity.getResources().getString(R.string.table_delete_err),
					Toast.LENGTH_LONG).show();
			return;
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader cursorLoader, Object result) {

		Cursor mCursor = (Cursor)result;

		// Only a non-null cursor is swapped in; its notification URI lets later changes to
		// recurringUri, such as a delete, signal the cursor.
		if(mCursor != null && cursorLoader != null) {
			mCursor.setNotificationUri(getContentResolver(), DataProvider.recurringUri);
			adapter.swapCursor(mCursor);
		}
	}


	SimpleCursorAdapter adapter;
	/**
	 * Static and shared with DeleteSelectionCallback, which replaces it for each confirmation
	 * dialog it shows.
	 */
	static AlertDialog.Builder dialogBuilder;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablesvclistfragment);

		screenName = getResources().getString(R.string.TableSvcs);
		setTitle(getResources().getString(R.string.tablesvc_edit_list));

		startActionMode(actionModeCallback);

		
		// Fields from the database (projection)
		String[] from = new String[] {
			"_id",
			"table_nbr",
			"desc"
		};

		// Fields on the UI to which we map
		int[] to = new int[]{
			R.id.tablesvcmaint,
			R.id.tableNbr,
			R.id.tableDesc
		};

		// The cursor starts null until the loader supplies one. from and to pair by position, so
		// _id maps to tablesvcmaint, which the view binder handles, while table_nbr and desc are
		// set as text.
		adapter = new SimpleCursorAdapter(this, R.layout.tablesvclistrow, null,
										from, to, 0);

		adapter.setViewBinder(new TableRowViewBinder(this));

		ListView tablesvcs = (ListView)findViewById(R.id.tablesvcList);
		tablesvcs.setAdapter(adapter);

		// Prepare the loader.  Either re-connect with an
		// existing one, or start a new one.
		getLoaderManager().initLoader(0, null, this);

		// Set the callback for item deletion
		ExpandablePanel panel = new ExpandablePanel(tablesvcs,
				new DeleteSelectionCallback(this));

		// The same ExpandablePanel instance is the list's touch listener and is also handed to the
		// scroll listener.
		tablesvcs.setOnTouchListener(panel);
		tablesvcs.setOnScrollListener(new ScrollStateListener(panel));
		tablesvcs.setOnItemClickListener(new TableItemClickListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Send a screen view
			// Get tracker.
			final Tracker tracker = ((App) this.getApplication())
					.getTracker(App.TrackerId.APP_TRACKER);

			// screenName was replaced in onCreate by the TableSvcs string, so that is the name
			// sent.
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.AppViewBuilder().build());

	} // end onStart


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Restarting on every resume drops the earlier query and requeries, so changes made on the
		// edit screen show on return.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Define a projection 
        String[] projection = {
        		"_id",
        		"desc",
        		"table_nbr"
        };

        // Ordered by table_nbr; the projection has the adapter's three columns in a different
        // order, which works because both binder and adapter look columns up by name.
        return new CursorLoader(this, DataProvider.recurringUri,
                projection, null, null,
                "table_nbr");
    }

	@Override
	public void onLoaderReset(Loader loader) {
		// Clears the adapter's cursor when the loader resets, so the adapter no longer uses the
		// loader's cursor.
		adapter.swapCursor(null);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	// Called when the row maint (TableEditActivity) finishes

		super.onActivityResult(requestCode, resultCode, data);
		
		// Any OK result, whatever the request code, ends this list and hands the returned data to
		// its caller; any other result keeps the list open.
		if(resultCode == RESULT_OK) {
			
			setResult(RESULT_OK, data);
			
			finish();
		}
	}




}
