/*
 * Lists the _id and desc columns of the category content URI, sorted by desc, through a
 * CursorLoader that feeds a SimpleCursorAdapter. onCreate builds the adapter with no cursor,
 * starts the loader and an action mode, and sends the list's touch, scroll and click events to
 * helper listeners; one ExpandablePanel is shared by the touch and scroll handlers. onStart
 * reports a screen view under a title read from resources. deleteTaxRate refuses to remove a row
 * that any product still references through tax_id, and any returned activity result closes the
 * screen.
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

public class DetailActivity extends Activity implements LoaderManager.LoaderCallbacks {

	SimpleCursorAdapter adapter;

	private float touchDownX = Float.NaN;
	private float touchDownY = Float.NaN;
	private String title = DetailActivity.class.getSimpleName();
	private final TaxRateActionCallback actionModeCallback=new TaxRateActionCallback(this);

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

		String[] projection={"_id", "desc"};
		return new CursorLoader(this, DataProvider.categoryUri, projection, null, null, "desc");
	}

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {

		Cursor c=(Cursor)cursor;
		if(c!=null&&loader!=null){
			// Registering the category URI lets a change there trigger a reload; a null cursor or
			// loader leaves the adapter unchanged.
			c.setNotificationUri(getContentResolver(), DataProvider.categoryUri);

			adapter.swapCursor((Cursor)cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader arg0) {

		// Drops the adapter's cursor so it keeps no reference to data the loader is releasing.
		adapter.swapCursor(null);
	}

	static DetailActivity newInstance() {

		DetailActivity billingActivity = new DetailActivity();

		return billingActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.taxratelistfragment);
		
		
		// The analytics screen name comes from one string, while the visible title uses another.
		this.title=this.getResources().getString(
				R.string.Taxrates);
		setTitle(this.getResources().getString(
				R.string.tax_edit_list));
		startActionMode(actionModeCallback);
		String[] from={"desc"};
		int[] to={R.id.desc};
		 // Starts with no cursor; rows appear once onLoadFinished swaps one in.
		 adapter = new SimpleCursorAdapter( this, R.layout.departmentlistrow, null,
				from, to, 0);

		ListView lv=(ListView) findViewById(R.id.taxrateList);
		lv.setAdapter(adapter);

		getLoaderManager().initLoader(0, null, this);

		ExpandablePanel panel=new ExpandablePanel
				(lv,new ItemSelectionListener( this));
       
		lv.setOnTouchListener(panel);
		lv.setOnScrollListener(new ScrollStateListener(panel));
		lv.setOnItemClickListener(new EditItemClickListener2(this));
		
	}

	
	@Override
	public void onStart(){

		super.onStart();

		Tracker t = ((App) this
				.getApplication()).getTracker(
				App.TrackerId.APP_TRACKER);
		t.setScreenName(this.title);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStop(){

		super.onStop();

	}

	@Override
	public void  onResume(){
		super.onResume();
	}

	/**
	 * Returns true only when the delete call finished without throwing; an id still in use, or a
	 * thrown exception, shows the same error toast and returns false.
	 */
	protected final boolean deleteTaxRate(long id){

		boolean success=false;

		Uri uri = Uri.parse(DataProvider.itemUri + "");
		String projection[] = { "tax_id" };
		String selection = "products.tax_id=?";
		String[] selectionArgs = { String.valueOf(id) };

		Cursor products = getContentResolver().query(uri, projection,
				selection, selectionArgs, null);
		// a tax rate still used by a product must not be deleted
		boolean inUse = products!=null&&products.moveToFirst()&&products.getCount()>0;
		if (products!=null) {
			products.close();
		}
		if (inUse) {

			Toast.makeText(App.context,
					this.getResources().getString(R.string.tax_delete_err),
					Toast.LENGTH_LONG).show();
		} else {
			// The id is both appended to the URI path and bound as the _id selection argument.
			uri = Uri.parse(DataProvider.categoryUri+"/"+id);
			try{
				App.context.getContentResolver()
				.delete(uri,"_id=?",new String[]{Long.toString(id)});
				success=true;
			}catch(Exception e){
				Toast.makeText(App.context,
						this.getResources().getString(R.string.tax_delete_err), Toast.LENGTH_LONG).show();
			}
		}
		return success;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Closes the screen after any result, whatever its request or result code.
		finish();
	}
	
}
