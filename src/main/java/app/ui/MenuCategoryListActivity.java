/*
 * Lists menu categories from DataProvider.ledgerUri, sorted by desc, through loader 0 into a
 * SimpleCursorAdapter. On creation it enters an action mode and wires the list for touch, scroll
 * and item clicks. deleteCategory removes a category only when no item rows refer to it. After any
 * child activity returns, the activity finishes when the "fallThru" extra is true, which is also
 * the default.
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

public class MenuCategoryListActivity extends Activity implements LoaderManager.LoaderCallbacks {

	SimpleCursorAdapter categoryAdapter;
	private boolean finishOnResult = true;
	private float lastTouchX = Float.NaN;
	private float lastTouchY = Float.NaN;
	private String screenName = MenuCategoryListActivity.class.getSimpleName();
	private final ActionModeCallback actionModeCallback = new ActionModeCallback(this);

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		if (cursor != null && loader != null) {
			cursor.setNotificationUri(getContentResolver(), DataProvider.ledgerUri);
			categoryAdapter.swapCursor(cursor);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.departmentlistfragment);

		// The localized name replaces the class-name default and is the screen name sent to
		// analytics in onStart.
		screenName = getResources().getString(R.string.MenuCategories);

		setTitle(getResources().getString(R.string.menucategory_edit_list));

		// The launching intent must carry an extras bundle, because getExtras() is dereferenced
		// directly. A missing "fallThru" key counts as true.
		finishOnResult = this.getIntent().getExtras().getBoolean("fallThru", true);
		startActionMode(actionModeCallback);
		String from[] = { "desc" };
		int to[] = { R.id.desc };

		// The adapter starts with no cursor. The loader supplies one later and maps the desc
		// column to R.id.desc in each row.
		categoryAdapter = new SimpleCursorAdapter(this, R.layout.departmentlistrow, null, from, to, 0);

		ListView lv = (ListView) findViewById(R.id.departmentList);
		lv.setAdapter(categoryAdapter);
		// This must follow lv.setAdapter and the adapter's creation, because onLoadFinished swaps
		// the loaded cursor into categoryAdapter.
		this.getLoaderManager().initLoader(0, null, this);

		ExpandablePanel touchListener = new ExpandablePanel(lv, new ItemRemovalListener(this));
		lv.setOnTouchListener(touchListener);
		// The same ExpandablePanel instance is handed to the scroll listener, so touch and scroll
		// handling share its state.
		lv.setOnScrollListener(new ScrollStateListener(touchListener));
		lv.setOnItemClickListener(new ItemClickListener(this));

	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker t = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onStop()  
	{
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}



	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// _id is included because CursorAdapter needs that column. Rows are sorted by desc.
		String[] projection = { "_id", "desc" };
		return new CursorLoader(this, DataProvider.ledgerUri, projection, null, null, "desc");
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Releases the adapter's cursor so the loader can close it.
		categoryAdapter.swapCursor(null);
	}

	/**
	 * Counts item rows whose menu_category_ID equals the id. If any exist, an exception reaches
	 * the catch, which shows the error toast and returns false. Otherwise it deletes ledgerUri/id
	 * with _id=? and returns true. For example, a category referenced by 3 items gets count 3 and
	 * is kept. A failure inside delete also ends in the same toast and false.
	 */
	protected final boolean deleteCategory(long category_id) {
		boolean deleteCategory = false;

		String where = "_id=?";
		Uri idUri = Uri.parse(DataProvider.ledgerUri + "/" + category_id);
		Uri joinedUri = Uri.parse("" + DataProvider.itemUri);
		String[] projection = { "menu_category_ID" };
		String[] selectionArgs = { String.valueOf(category_id) };
		String havingClause = "menu_category_ID=?";
		Cursor c = getContentResolver().query(joinedUri, projection, havingClause, selectionArgs, null);

		// A category that is still referenced by items must not be deleted
		boolean emptyMovements = c != null && c.getCount() > 0;
		emptyMovements = emptyMovements && c.getCount() > 0;
		// The cursor is closed before the delete decision, whether or not rows were found.
		if (c != null)
			c.close();
		try {
			if (emptyMovements)
				throw new Exception(getResources().getString(R.string.menucategory_delete_err));
			App.context.getContentResolver().delete(idUri, where, new String[] { Long.toString(category_id) });
			deleteCategory = true;
		} catch (Exception ex) {
			Toast.makeText(App.context, getResources().getString(R.string.menucategory_delete_err), Toast.LENGTH_LONG).show();
		}
		return deleteCategory;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child result, including a cancelled one, closes this activity when finishOnResult is
		// set.
		if (finishOnResult)
			finish();
	}

}
