/*
 * Binds order item rows for ListDialogFragment's cursor adapter. Columns 4 and 15 get currency
 * text. While the order is open, the price, total and quantity views also get click listeners that
 * carry the row's _id and its current value. Returning false leaves a column to
 * SimpleCursorAdapter's default binding.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

final class OrderItemViewBinder
        implements android.widget.SimpleCursorAdapter.ViewBinder {
    final ListDialogFragment fragment;

    OrderItemViewBinder(ListDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        CurrencyFormat.reload();
        // Both currency columns are drawn here. A price view then opens a price override and a
        // total view opens an item discount, each tagged with the row's _id. Returning true marks
        // the view as already bound.
        if (columnIndex == 4 || columnIndex == 15) {
            TextView textview = (TextView) view;
            textview.setText(CurrencyFormat.formatCurrency(cursor.getDouble(columnIndex), true));
            if (textview.getId() == R.id.price && fragment.orderOpen) {
                long orderItemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String price = cursor.getString(columnIndex);
                view.setTag(Long.valueOf(orderItemId));
                view.setOnClickListener(new PriceOverrideClickListener(this, orderItemId, price));
            } else if (view.getId() == R.id.total && fragment.orderOpen) {
                long orderItemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String discountRate = cursor.getString(cursor.getColumnIndexOrThrow("discount_rate"));
                view.setTag(Long.valueOf(orderItemId));
                view.setOnClickListener(new ItemDiscountClickListener(this, orderItemId, discountRate));
            }
            return true;
        }
        // The quantity text is still set by the adapter (false is returned), but while the order
        // is open the view also gets a quantity override listener.
        if (view.getId() == R.id.quantity && fragment.orderOpen) {
            long orderItemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String quantity = cursor.getString(cursor.getColumnIndexOrThrow("quantity"));
            view.setTag(Long.valueOf(orderItemId));
            view.setOnClickListener(new QuantityOverrideClickListener(this, orderItemId, quantity));
        }
        return false;
    }
}
