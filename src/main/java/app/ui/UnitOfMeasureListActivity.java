/*
 * Shows every unit of measure at the provider's exchangeUri, sorted by description, using the
 * department list layouts. Loader 0 feeds a SimpleCursorAdapter. Row clicks go to
 * UnitOfMeasureItemClickListener, and touches go to an ExpandablePanel built with
 * ItemRemoveListener. The fallThru extra decides whether a returning child activity also closes
 * this screen.
 */
package app.ui;

import android.app.Activity;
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

/**
 * Lists the units of measure from the content provider and lets them be edited or removed.
 */
public class UnitOfMeasureListActivity extends Activity implements LoaderManager.LoaderCallbacks {

	SimpleCursorAdapter adapter;
	private boolean finishOnResult = true;

	private float startX = Float.NaN;
	private float startY = Float.NaN;
	private String screenName = UnitOfMeasureListActivity.class.getSimpleName();

	private final UnitOfMeasureActionModeCallback actionModeCallback = new UnitOfMeasureActionModeCallback(this);

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		final Cursor cursor = (Cursor) data;

		if ((cursor != null) && (loader != null)) {
			// Registering exchangeUri makes the cursor reload whenever a change is notified on
			// that URI.
			cursor.setNotificationUri(getContentResolver(), DataProvider.exchangeUri);
			adapter.swapCursor(cursor);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.departmentlistfragment);


		this.screenName = this.getResources().getString(R.string.UnitOfMeasures);
		this.setTitle(this.getResources().getString(R.string.unitofmeasures_edit_list));
		Intent myIntent = getIntent(); // gets the previously created intent
		// The launching intent must carry extras. fallThru defaults to true when it is absent.
		Bundle b = myIntent.getExtras();
		this.finishOnResult = b.getBoolean("fallThru", true);

		// Starts the action mode as soon as the screen is created.
		startActionMode(actionModeCallback);

		final String[] fields = new String[]{"desc"};
		final int[] target = new int[]{R.id.desc};

		adapter = new SimpleCursorAdapter(this, R.layout.departmentlistrow, null, fields, target, 0);

		final ListView listView = (ListView) findViewById(R.id.departmentList);
		listView.setAdapter(adapter);

		getLoaderManager().initLoader(0, null, this);

		final ExpandablePanel dismissTouchListener = new ExpandablePanel(listView, new ItemRemoveListener(this));

		listView.setOnTouchListener(dismissTouchListener);
		listView.setOnScrollListener(new ScrollStateListener(dismissTouchListener));

		listView.setOnItemClickListener(new UnitOfMeasureItemClickListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		final Tracker t = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		final String[] projection = new String[]{"_id", "desc"};

		// No selection, so every unit is returned, ordered by desc.
		return new CursorLoader(this, DataProvider.exchangeUri, projection, null, null, "desc");

	}

	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);

	}

	/**
	 * Deletes the unit of measure with the given id.
	 *
	 * @param id
	 * @return true if the delete went through
	 */
	protected final boolean deleteUnit(final long id) {
		// Returns true whenever delete returns without throwing, even if no row matched; an
		// exception shows the error toast and returns false.
		boolean deleteSuccess = false;
		Uri deleteUri = Uri.parse(DataProvider.exchangeUri + "/" + id);

		try {
			App.context.getContentResolver().delete(deleteUri, "_id=?", new String[]{Long.toString(id)});
			deleteSuccess = true;
		} catch (final Exception ignored) {
			Toast.makeText(App.context, this.getResources().getString(R.string.unitofmeasure_delete_err), Toast.LENGTH_LONG).show();
		}

		return deleteSuccess;

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Closes this screen after any result from any request when fallThru was true or missing.
		if (this.finishOnResult) {
			finish();
		}
	}

}
