package app.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import au.com.dradetro.android.espresso.R;

/**
 * Lists the payments a customer has made on account, newest first: the date, whether it was
 * paid by cash or card, and the amount (rows formatted by ActivityViewBinder).
 */
public class PaymentHistoryActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

	private SimpleCursorAdapter adapter;
	private String customerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymenthistory);
		setTitle(getResources().getString(R.string.customer_payment_history));
		customerId = getIntent().getStringExtra("customerId");

		// ActivityViewBinder tells the columns by their place: date 0, paid by 1, amount 2
		String[] from = {"activity_date", "account", "amount"};
		int[] to = {R.id.activityDate, R.id.account, R.id.amount};
		adapter = new SimpleCursorAdapter(this, R.layout.paymenthistoryrow, null, from, to, 0);
		adapter.setViewBinder(new ActivityViewBinder(this));
		ListView listView = findViewById(R.id.paymentList);
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * The cash or card side of each transaction recorded as this customer's payment, with the
	 * date of its transaction.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String transactions = DataProvider.TABLE_24;
		String[] projection = {
				"(SELECT activity_date FROM " + transactions + " WHERE " + transactions + "._id = transaction_id) AS activity_date",
				"account_id AS account",
				"amount",
				"_id"};
		String selection = "is_left=? AND transaction_id IN (SELECT _id FROM " + transactions
				+ " WHERE reference=? AND reference_id=?)";
		return new CursorLoader(this, DataProvider.budgetUri, projection, selection,
				new String[]{"1", "PAYMENT", customerId}, "_id DESC");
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
