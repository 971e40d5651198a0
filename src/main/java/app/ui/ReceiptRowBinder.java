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
  
  public final boolean setViewValue(View paramView, Cursor paramCursor, int paramInt)
  {
    // Each click listener below captures this row's _id, so every button acts on its own receipt.
    long l = paramCursor.getLong(paramCursor.getColumnIndexOrThrow("_id"));
    // The cursor must have a status_id column, or getColumnIndexOrThrow throws
    // IllegalArgumentException.
    paramCursor.getLong(paramCursor.getColumnIndexOrThrow("status_id"));
    // Every view routed to this binder must be a TextView, or the cast throws ClassCastException.
    TextView localTextView = (TextView)paramView;
    if (localTextView.getId() == R.id.totalSales)
    {
      localTextView.setVisibility(View.VISIBLE);
      Double localDouble = Double.valueOf(paramCursor.getDouble(paramCursor.getColumnIndexOrThrow("total_price")));
      CurrencyFormat localCurrencyFormat = this.parent.settings;
      String str = CurrencyFormat.formatCurrency(localDouble.doubleValue(), true);
      localTextView.setText(str);
      return true;
    }
    if (localTextView.getId() == R.id.emailReceipt)
    {
      paramView.setOnClickListener(new EmailReceiptClickListener(this, l));
      return true;
    }
    if (localTextView.getId() == R.id.printReceipt)
    {
      // Visibility is set in both branches because the adapter reuses row views between rows.
      if (OrderListActivity.printerEnabled)
      {
        localTextView.setVisibility(View.VISIBLE);
        paramView.setOnClickListener(new PrintReceiptClickListener(this, l));
      }
      else
      {
        paramView.setVisibility(View.GONE);
      }
      return true;
    }
    if (localTextView.getId() == R.id.printChef)
    {
			if (OrderListActivity.kitchenEnabled)
      {
        localTextView.setVisibility(View.VISIBLE);
        paramView.setOnClickListener(new CustomerIdClickListener(this, l));
      }
      else
      {
        paramView.setVisibility(View.GONE);
      }
      return true;
    }
    return false;
  }
}
