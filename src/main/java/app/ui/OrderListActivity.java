/*
 * Lists orders from the provider's detailUri and lets the user search, filter by status, export,
 * delete or pick an order for the register. The search text and status switch write into static
 * fields. reloadOrders copies those fields into the static selectionArgs array and restarts loader
 * 0. onCreateLoader hands that array to a CursorLoader, and onLoadFinished passes the resulting
 * rows to the SimpleCursorAdapter. Because these fields are static, every instance shares them and
 * they keep their values between launches.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This activity presents a list of orders with some summary shown. Selecting an order
 * hands its id to the register's order items fragment.
 */

public class OrderListActivity extends Activity implements LoaderManager.LoaderCallbacks {
	/**
	 * Id of the order currently open on the register, taken from the launch extras; deleteOrder
	 * refuses to delete it.
	 */
	private static String currentOrderId;
	SimpleCursorAdapter orderAdapter;
	private RegisterActivity activity = null;
	static String searchPattern = "%";
	/**
	 * "1" when the status switch is checked, "0" otherwise.
	 */
	static String statusFilter = "1";
	/**
	 * Eight bind values for the loader's where clause: even slots hold searchPattern, odd slots
	 * hold statusFilter.
	 */
	private static String selectionArgs[] = new String[8];
	static boolean printerEnabled = false;
	static boolean kitchenEnabled = false;
	private float startX = Float.NaN;
	private float startY = Float.NaN;
	private String screenName = OrderListActivity.class.getSimpleName();
	private EditText searchInput;
	private Switch statusSwitch;
	CurrencyFormat settings = CurrencyFormat.reload();

	Boolean allowExport = false;

	private final OrdersActionModeCallback actionModeCallback = new OrdersActionModeCallback(this);

	/**
	 * Deletes the row at detailUri/id and reports the outcome in a long toast; any exception from
	 * the provider shows the delete-error toast instead.
	 */
	static void removeOrder(OrderListActivity orderActivity, long id) {
		Uri orderUri = Uri.parse(DataProvider.detailUri + "/" + id);
		try {
			App.context.getContentResolver().delete(orderUri, "_id=?", new String[]{Long.toString(id)});
			Toast.makeText(App.context, orderActivity.getResources().getString(R.string.order_deleted), Toast.LENGTH_LONG).show();
		} catch (final Exception e) {
			Toast.makeText(App.context, orderActivity.getResources().getString(R.string.order_delete_err), Toast.LENGTH_LONG).show();
		}
	}

	// hands the chosen order to the register's order items fragment and closes the list
	static void selectOrder(OrderListActivity orderActivity, String orderId, boolean loadOption, boolean openDirectly) {
		// If the register instance or its order items fragment is absent, nothing happens and the
		// list stays open. Otherwise openDirectly chooses openOrder, else loadOrder receives
		// loadOption.
		RegisterActivity register = RegisterActivity.instance;
		if (register != null) {
			ListDialogFragment itemsFragment = (ListDialogFragment) register.getFragmentManager().findFragmentById(R.id.fragorderitems);
			if (itemsFragment != null) {
				if (openDirectly) {
					itemsFragment.openOrder(orderId);
				} else {
					itemsFragment.loadOrder(orderId, Boolean.valueOf(loadOption));
				}
				orderActivity.finish();
			}
		}
	}

	/**
	 * Does nothing when the list is empty. Otherwise it inserts a log row at tagMapUri, ignoring
	 * any failure, and runs ReportExporter on the shared thread pool with rows copied from the
	 * adapter's current cursor.
	 */
	static void exportOrders(OrderListActivity orderActivity) {
		if (orderActivity.orderAdapter.getCount() > 0) {
			Uri logUri = Uri.parse("" + DataProvider.tagMapUri);
			ContentValues values = new ContentValues();
			values.put("desc", "Orders exported");
			try {
				App.context.getContentResolver().insert(logUri, values);
			} catch (final Exception e) {
			}
			new ReportExporter(orderActivity, "OrdersExport")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ReportExporter.copyRows(orderActivity.orderAdapter.getCursor()));
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		final Cursor localCursor = (Cursor) data;
		// A null cursor is ignored, so the adapter keeps its previous rows.
		if ((localCursor != null) && (loader != null)) {
			orderAdapter.swapCursor(localCursor);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlistfragment);

		this.screenName = this.getResources().getString(R.string.Orders);
		this.setTitle(this.getResources().getString(R.string.orders_list_title));

		searchInput = ((EditText) findViewById(R.id.searchText));
		statusSwitch = ((Switch) findViewById(R.id.statusToggle));

		Intent myIntent = getIntent(); // gets the previously created intent
		if (myIntent != null) {
			try {
				Bundle b = myIntent.getExtras();
				// If getExtras returns null, the exception is swallowed. The static
				// currentOrderId, printerEnabled and kitchenEnabled then keep their values from an
				// earlier launch, and allowExport stays false.
				currentOrderId = b.getString("currentOrderId");
				printerEnabled = b.getBoolean("printerEnabled");
				kitchenEnabled = b.getBoolean("kitchenEnabled");
				allowExport = b.getBoolean("allowExport");
			} catch (final Exception ignored) {
			}
		}

		// Taken once from the switch's initial state before the first load; later changes arrive
		// through StatusToggleListener.
		statusFilter = statusSwitch.isChecked() ? "1" : "0";

		startActionMode(actionModeCallback);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		statusSwitch.setOnCheckedChangeListener(new StatusToggleListener(this));

		// Columns and views pair up by position. EMAIL_RCPT, PRINT_CHEF and PRINT_RCPT are aliases
		// of _id in the projection, so those three views are given the order id, and
		// ReceiptRowBinder gets the chance to bind them.
		final String fields[] = new String[]{"open_activity_date", "_id", "display_name", "table_nbr",
				"desc", "total_price", "EMAIL_RCPT", "PRINT_CHEF", "PRINT_RCPT"};

		final int target[] = new int[]{R.id.orderDate, R.id.orderNbr, R.id.orderCustomer, R.id.orderTableNbr, R.id.orderTableDesc, R.id.totalSales, R.id.emailReceipt,
				R.id.printChef, R.id.printReceipt};

		orderAdapter = new SimpleCursorAdapter(this, R.layout.orderlistrow, null, fields, target, 0);
		orderAdapter.setViewBinder(new ReceiptRowBinder(this));

		final ListView orderListView = (ListView) findViewById(R.id.orderList);
		orderListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		orderListView.setAdapter(orderAdapter);

		// One ExpandablePanel is both the list's touch listener and the object wrapped by the
		// scroll listener.
		final ExpandablePanel dismissTouchListener = new ExpandablePanel(orderListView, new MultiSelectCallback(this));

		orderListView.setOnTouchListener(dismissTouchListener);
		orderListView.setOnScrollListener(new ScrollStateListener(dismissTouchListener));
		orderListView.setOnItemClickListener(new CustomerPickListener(this));

		// initLoader registers loader 0, and reloadOrders then restarts it with the current
		// selectionArgs.
		getLoaderManager().initLoader(0, null, this);
		reloadOrders();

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
		// Rebuilds the static pattern from the field the same way SearchTextWatcher does, because
		// another instance may have changed it.
		searchPattern = searchInput.getText().length() > 0 ? searchInput.getText().toString() + "%" : "%";
		reloadOrders();
	}

	/**
	 * The where clause pairs each LIKE with a status test in this order, so even slots must hold
	 * the pattern and odd slots the status. Restarting the loader re-runs onCreateLoader with the
	 * updated array.
	 */
	final void reloadOrders() {
		selectionArgs[0] = searchPattern;
		selectionArgs[2] = searchPattern;
		selectionArgs[4] = searchPattern;
		selectionArgs[6] = searchPattern;

		selectionArgs[1] = statusFilter;
		selectionArgs[3] = statusFilter;
		selectionArgs[5] = statusFilter;
		selectionArgs[7] = statusFilter;
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// AVAIL_CREDIT is computed per row; for example, credit_limit 500, balance 120 and
		// total_price 80 give 300.
		final String[] projection = new String[]{"_id", "Datetime(open_activity_date,'localtime') AS open_activity_date",
				"display_name", "table_id", "table_nbr", "desc", "table_in_out", "table_floor",
				"total_price", "_id AS EMAIL_RCPT ", "_id AS PRINT_CHEF ",
				"_id AS PRINT_RCPT ", "status_id", "customer_id", "primary_email",
				"primary_addr", "discount_rate", "balance", "credit_limit-balance-total_price AS AVAIL_CREDIT"};

		// AND binds tighter than OR, so the clause has four alternatives: a LIKE on _id,
		// table_nbr, desc or display_name, each with the same status. Pattern "7%" with status "1"
		// matches status-1 rows whose id, table number, description or customer name starts with
		// 7.
		final String where = "_id LIKE ? AND status_id= ?  OR table_nbr LIKE ? AND status_id= ? "
				+ " OR desc LIKE ? AND status_id= ? " + " OR display_name LIKE ? AND status_id= ? ";

		CursorLoader cursorLoader = new CursorLoader(this, DataProvider.detailUri, projection, where, selectionArgs, "_id DESC");

		return cursorLoader;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		orderAdapter.swapCursor(null);
	}

	/**
	 * Always returns false. Deletion itself is left to the ItemIdClickListener on the confirmation
	 * dialog's OK button.
	 */
	protected final boolean deleteOrder(final long id) {

		Uri orderDeleteUri = Uri.parse(DataProvider.detailUri + "/" + id);

		boolean isOpen = false;
		double balance = 0D;

		// currentOrderId must be numeric here, since it is parsed outside the try block.
		if (currentOrderId != null && Long.parseLong(currentOrderId) == id) {
			// current order
			Toast.makeText(App.context, this.getResources().getString(R.string.order_current_delete_err), Toast.LENGTH_LONG).show();
			return false;
		}

		try {
			final String[] projection = new String[]{"status_id", "total_price"};

			final Uri orderUri = Uri.parse(DataProvider.detailUri + "");

			final String where = "_id=?";
			final String[] whereArgs = new String[]{Long.toString(id)};

			// Any exception, including a missing column or an unparsable total, leaves isOpen
			// false and so leads to the error toast.
			final Cursor orderCursor = this.getContentResolver().query(orderUri, projection, where, whereArgs, null);

			try {
				if ((orderCursor != null) && (orderCursor.getCount() > 0)) {
					if (orderCursor.moveToFirst()) {
						// Any status_id above 0 lets the order be deleted after confirmation;
						// status 0 or no matching row shows the error toast.
						isOpen = orderCursor.getInt(orderCursor.getColumnIndexOrThrow("status_id")) > 0 ? true : false;
						balance = Double.parseDouble(orderCursor.getString(orderCursor.getColumnIndexOrThrow("total_price")));
					}
				}
			} finally {
				if (orderCursor != null) {
					orderCursor.close();
				}
			}
		} catch (final Exception e) {
		}

		if (isOpen) {

			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			String message = this.getResources().getString(R.string.order_delete_confirmation);
			new SpannableString(message);

			dlg.setMessage(message).setPositiveButton(this.getResources().getString(R.string.ok), new ItemIdClickListener(this, id))
					.setNegativeButton(this.getResources().getString(R.string.cancel), new DismissDialogListener(this));
			dlg.create();
			dlg.show();

		} else {
			Toast.makeText(App.context, this.getResources().getString(R.string.order_delete_err), Toast.LENGTH_LONG).show();
		}
		return false;
	}

}
