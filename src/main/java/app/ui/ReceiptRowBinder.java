package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

/**
 * Returning true tells SimpleCursorAdapter this view is bound here; false leaves the view to the
 * adapter's default binding.
 */
final class ReceiptRowBinder implements SimpleCursorAdapter.ViewBinder
{
	final OrderListActivity parent;

	ReceiptRowBinder(OrderListActivity actions)
	{
		this.parent = actions;
	}
  
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    // Each click listener below captures this row's _id, so every button acts on its own receipt.
    long orderId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    // The cursor must have a status_id column, or getColumnIndexOrThrow throws
    // IllegalArgumentException.
    cursor.getLong(cursor.getColumnIndexOrThrow("status_id"));
    // Every view routed to this binder must be a TextView, or the cast throws ClassCastException.
    TextView textView = (TextView)view;
    if (textView.getId() == R.id.totalSales)
    {
      textView.setVisibility(View.VISIBLE);
      textView.setText(CurrencyFormat.formatCurrency(cursor.getDouble(cursor.getColumnIndexOrThrow("total_price")), true));
      return true;
    }
    if (textView.getId() == R.id.emailReceipt)
    {
      view.setOnClickListener(new EmailReceiptClickListener(this, orderId));
      return true;
    }
    if (textView.getId() == R.id.printReceipt)
    {
      // Visibility is set in both branches because the adapter reuses row views between rows.
      if (OrderListActivity.printerEnabled)
      {
        textView.setVisibility(View.VISIBLE);
        view.setOnClickListener(new PrintReceiptClickListener(this, orderId));
      }
      else
      {
        view.setVisibility(View.GONE);
      }
      return true;
    }
    if (textView.getId() == R.id.printChef)
    {
			if (OrderListActivity.kitchenEnabled)
      {
        textView.setVisibility(View.VISIBLE);
        view.setOnClickListener(new CustomerIdClickListener(this, orderId));
      }
      else
      {
        view.setVisibility(View.GONE);
      }
      return true;
    }
    return false;
  }
}
