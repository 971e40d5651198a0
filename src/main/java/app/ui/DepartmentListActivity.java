/*
 * Shows the departments at DataProvider.accountUri, sorted by description. A CursorLoader started
 * in onCreate delivers a cursor that is swapped into a SimpleCursorAdapter, and the adapter's
 * cursor is released when the loader resets. Touch and scroll events on the list go to an
 * ExpandablePanel built with DismissIdsAdapter, and taps go to EditItemClickListener.
 * deleteDepartment removes one row by id and shows a toast on failure. Any activity result
 * finishes this screen unless the fallThru extra was false.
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

public class DepartmentListActivity extends Activity implements LoaderManager.LoaderCallbacks
{
	SimpleCursorAdapter adapter;
	private float touchStartX = Float.NaN;
	private float touchStartY = Float.NaN;
	private final DepartmentActionModeCallback actionModeCallback = new DepartmentActionModeCallback(this);
	/**
	 * onCreate replaces this with the localized Departments string, which onStart sends as the
	 * analytics screen name.
	 */
	private String screenTitle = DepartmentListActivity.class.getSimpleName();
	/**
	 * Read from the fallThru extra in onCreate, with true when the key is absent.
	 */
	private boolean finishOnResult = true;
	
	/**
	 * Show the loaded departments and watch the provider for changes.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object cursor)
	{
		Cursor c = (Cursor)cursor;
		
		// A null cursor is ignored, so the adapter keeps its current data.
		if (c != null && loader != null)
		{
			// The notification URI makes the cursor observe the provider, so changes there reload
			// the list.
			c.setNotificationUri(getContentResolver(), DataProvider.accountUri);
			adapter.swapCursor(c);
		}
	}

	/**
	 * Attach the list with the department data, and launch its async update
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String[] from = { "desc" };
		ListView listView;
		int[] to = { R.id.desc };
		setContentView(R.layout.departmentlistfragment);
		screenTitle = getResources().getString(R.string.Departments);
		setTitle(getResources().getString(R.string.dept_edit_list));
		// The launching intent must carry extras, since getExtras() returns null otherwise and the
		// next line would throw.
		Bundle b = getIntent().getExtras();
		finishOnResult = b.getBoolean("fallThru", true);
		startActionMode(actionModeCallback);
		// The adapter starts with no cursor; onLoadFinished supplies one, and its desc column is
		// mapped into R.id.desc.
		adapter = new SimpleCursorAdapter(this, R.layout.departmentlistrow, null, from, to, 0);
		listView = (ListView)findViewById(R.id.departmentList);
		listView.setAdapter(adapter);
		// Loader id 0 with no arguments. This activity receives the onCreateLoader, onLoadFinished
		// and onLoaderReset callbacks.
		getLoaderManager().initLoader(0, null, this);

		ExpandablePanel listController = new ExpandablePanel(listView, new DismissIdsAdapter(this));
			
		listView.setOnTouchListener(listController);
		listView.setOnScrollListener(new ScrollStateListener(listController));
		listView.setOnItemClickListener(new EditItemClickListener(this));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Tracker tracker = ((App)getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        tracker.setScreenName(screenTitle);
        tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Load id and description of all departments, sorted by description.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		String[] projection = { "_id", "desc" };
		// The sort order "desc" is the column name, so rows come in ascending order of
		// description.
		return new CursorLoader(this,
				DataProvider.accountUri,
				projection,
				null,
				null,
				"desc");
	}

	/**
	 * Release the adapter's cursor
	 */
	@Override
	public void onLoaderReset(Loader loader)
	{
		adapter.swapCursor(null);
	}
	
	/**
	 * Delete the department from the database with the provided id.
	 */
	protected final boolean deleteDepartment(long id)
	{
		boolean success = false;
		// Any exception from the delete shows a toast and returns false. A delete that matches no
		// rows still returns true.
		try
		{
			// The row URI is the provider URI with the id appended, e.g. .../42 for id 42, and the
			// selection repeats the same id.
			Uri uri = Uri.parse(DataProvider.accountUri + "/" + id);
			App.context.getContentResolver().delete(uri, "_id=?", new String[]{Long.toString(id)});
			success = true;
		}
		catch (Exception e1)
		{
			Toast t1 = Toast.makeText(App.context, getResources().getString(R.string.dept_delete_err), Toast.LENGTH_LONG);
			t1.show();
		}
		
		return success;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs for every result, whatever its request code or result code.
		if (finishOnResult)
		{
			finish();
		}
	}
}
