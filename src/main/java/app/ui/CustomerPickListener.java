/*
 * Handles a tap on the order list. It reads the tapped cursor row, puts the order id, pending
 * flag, customer fields and table number into a result intent, and finishes the list activity with
 * RESULT_OK.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the picked order together with its customer details to the caller.
 */
final class CustomerPickListener implements AdapterView.OnItemClickListener
{
	private OrderListActivity listActivity;
	
	CustomerPickListener(OrderListActivity listActivity)
	{
		this.listActivity = listActivity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> listView, View itemView, int position, long id)
	{
		Cursor cursor = (Cursor)listView.getItemAtPosition(position);
		// These defaults describe an order without a customer: empty name and e-mail, and credit
		// "0".
		String name = "", eMail = "", credit = "0", tableNbr;
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
		// cursor.
		long orderId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		long customerId = cursor.getLong(cursor.getColumnIndexOrThrow("status_id"));
		// Pending only for a positive status_id; 0 or a negative value gives false.
		boolean isPending = customerId > 0;
		Intent result = new Intent();
		result.putExtra("id", orderId);
		result.putExtra("status", isPending);
		// customerId now takes the customer_id column; the status value was only needed for
		// isPending.
		customerId = cursor.getLong(cursor.getColumnIndexOrThrow("customer_id"));
		
		// Customer columns are read only for a nonzero customer_id, so rows without a customer
		// keep the defaults.
		if (customerId != 0l)
		{
			name = cursor.getString(cursor
					.getColumnIndexOrThrow("display_name"));
			eMail = cursor.getString(cursor
					.getColumnIndexOrThrow("primary_email"));
			credit = cursor
					.getString(cursor.getColumnIndexOrThrow("AVAIL_CREDIT"));
		}
		
		tableNbr = cursor.getString(cursor.getColumnIndexOrThrow("table_nbr"));
		result.putExtra("customerid", customerId);
		result.putExtra("displayname", name);
		result.putExtra("emailaddress", eMail);
		result.putExtra("availablecredit", credit);
		result.putExtra("tableNbr", tableNbr);
		listActivity.setResult(Activity.RESULT_OK, result);
		listActivity.finish();
	}
}
