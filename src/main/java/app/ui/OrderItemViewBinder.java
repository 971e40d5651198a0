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

    public final boolean setViewValue(View view, Cursor cursor, int i) {
        // Reloaded for every cell, so a changed currency setting shows on the next bind.
        CurrencyFormat.reload();
        // Columns 4 and 15 are shown as currency. While the order is open, price opens a price
        // override and total opens an item discount, each tagged with the row _id.
        if (i == 4 || i == 15) {
            TextView textview = (TextView) view;
            Double double1 = Double.valueOf(cursor.getDouble(i));
            int j = cursor.getInt(7);
            textview.setText(CurrencyFormat.formatCurrency(double1.doubleValue(), true));
            textview = (TextView) view;
            if (textview.getId() == R.id.price && fragment.orderOpen) {
                long l = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String s = cursor.getString(i);
                view.setTag(Long.valueOf(l));
                view.setOnClickListener(new PriceOverrideClickListener(this, l, s));
            } else if (view.getId() == R.id.total && fragment.orderOpen) {
                long l1 = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String s1 = cursor.getString(cursor.getColumnIndexOrThrow("discount_rate"));
                view.setTag(Long.valueOf(l1));
                view.setOnClickListener(new ItemDiscountClickListener(this, l1, s1));
            }
            return true;
        }
        // Quantity taps are wired only while the order is open; returning false still lets default
        // binding set the text.
        if (view.getId() == R.id.quantity && fragment.orderOpen) {
            long l2 = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String s2 = cursor.getString(cursor.getColumnIndexOrThrow("quantity"));
            view.setTag(Long.valueOf(l2));
            view.setOnClickListener(new QuantityOverrideClickListener(this, l2, s2));
        }
        return false;
    }
}
