/*
 * Customizes row binding for the customer list. Column 0 is not displayed: it only tags the view
 * with the row id and attaches CustomerRowClickListener. Balance and credit-limit views are shown
 * as currency. Returning false hands every other view back to SimpleCursorAdapter's default
 * binding.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import au.com.dradetro.android.espresso.Customers;
import au.com.dradetro.android.espresso.R;

import java.math.BigDecimal;

public final class CustomerCursorBinder implements SimpleCursorAdapter.ViewBinder {

    final Customers customers;

    public CustomerCursorBinder(Customers customers) {
        this.customers = customers;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (columnIndex == 0) {
            long id;
            // Reads "_id" whatever the column index. The id is stored as a string tag, which
            // CustomerRowClickListener parses back.
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            view.setTag(Long.toString(id));

            view.setOnClickListener(new CustomerRowClickListener(this));
            return true;
        } else {
            if (view.getId() == R.id.balance) {
                double creditLimit = cursor.getDouble(cursor.getColumnIndexOrThrow("credit_limit"));
                // The balance is parsed from its string form. A null or non-numeric value throws,
                // and nothing here catches it.
                BigDecimal balance = new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("balance")));
                TextView t = (TextView) view;
                t.setText(customers.currencyFormatter.formatCurrency(balance.doubleValue(), true));

                // Yellow when the balance is at or over the credit limit, white when below. For
                // example, with a limit of 500, a balance of 500 is yellow and 499.99 is white.
                if (balance.compareTo(BigDecimal.valueOf(creditLimit)) > 0) {
                    t.setTextColor(Color.YELLOW);
                } else if (balance.compareTo(BigDecimal.valueOf(creditLimit)) == 0) {
                    t.setTextColor(Color.YELLOW);
                } else {
                    t.setTextColor(Color.WHITE);
                }
                return true;
            } else if (view.getId() == R.id.credit_limit) {
                BigDecimal creditLimit = new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("credit_limit")));
                TextView t = (TextView) view;
                t.setText(customers.currencyFormatter.formatCurrency(creditLimit.doubleValue(), true));
                return true;
            }
            // Lets SimpleCursorAdapter bind this view itself.
            return false;
        }
    }
}
