package au.com.dradetro.android.espresso;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.ui.CurrencyFormat;
import app.ui.CustomerCursorBinder;
import app.ui.CustomerDeleter;
import app.ui.CustomerPickListener2;
import app.ui.CustomerSearchWatcher;
import app.ui.DataProvider;
import app.ui.ExpandablePanel;
import app.ui.NewCustomerClickListener;
import app.ui.ScrollStateListener;

/**
 * The customer list: search by name, email or phone, tap a row to put that customer on the
 * order, tap a row's edit button to open the customer form, swipe a row away to delete it, or
 * take the new customer button.
 */
public class Customers extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

	/** The LIKE patterns of the search, one per searched column; %% matches every row. */
	private static final String[] selectionArgs = {"%%", "%%", "%%"};

	public static AlertDialog.Builder dialogBuilder;

	public CurrencyFormat currencyFormatter;

	private SimpleCursorAdapter adapter;

	private String screenName = Customers.class.getSimpleName();

	public static String[] getSelectionArgs() {
		return selectionArgs;
	}

	public static SimpleCursorAdapter getListAdapter(Customers customers) {
		return customers.adapter;
	}

	/** Notes that a customer row could not be read. */
	public static void logError(Customers customers) {
		Log.w(customers.screenName, "customer row with unreadable amounts");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerlist);
		screenName = getResources().getString(R.string.Customers);
		setTitle(screenName);
		currencyFormatter = CurrencyFormat.reload();
		// A new list starts unfiltered, as its search field is empty
		for (int i = 0; i < selectionArgs.length; i++) {
			selectionArgs[i] = "%%";
		}

		String[] from = {"_id", "display_name", "primary_email", "primary_ph", "credit_limit", "balance"};
		int[] to = {R.id.edit, R.id.displayName, R.id.emailAddr, R.id.phNumber, R.id.credit_limit, R.id.balance};
		adapter = new SimpleCursorAdapter(this, R.layout.customerlistrow, null, from, to, 0);
		adapter.setViewBinder(new CustomerCursorBinder(this));

		ListView listView = findViewById(R.id.customerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CustomerPickListener2(this));
		ExpandablePanel panel = new ExpandablePanel(listView, new CustomerDeleter(this));
		listView.setOnTouchListener(panel);
		listView.setOnScrollListener(new ScrollStateListener(panel));

		EditText searchText = findViewById(R.id.searchText);
		searchText.addTextChangedListener(new CustomerSearchWatcher(this));

		Button newCustomer = findViewById(R.id.newCustomer);
		newCustomer.setOnClickListener(new NewCustomerClickListener(this));

		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker tracker = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/** Customers whose name, email or phone holds the search text, by name. */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = {"_id", "display_name", "primary_email", "primary_ph", "discount_rate", "credit_limit", "balance"};
		return new CursorLoader(this, DataProvider.photoUri, projection,
				"display_name LIKE ? OR primary_email LIKE ? OR primary_ph LIKE ?", selectionArgs.clone(),
				"display_name COLLATE NOCASE");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
