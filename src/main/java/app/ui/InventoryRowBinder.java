/*
 * Binds the inventory row's numeric columns. Cost, average cost and tax paid are shown as
 * currency, and balance is shown as is but colored by stock level. Any other column returns false,
 * so the adapter binds it the default way.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

import java.math.BigDecimal;

final class InventoryRowBinder implements SimpleCursorAdapter.ViewBinder{

    private InventoryListingFragment fragment;

    InventoryRowBinder(InventoryListingFragment a){
        this.fragment = a;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Indexes follow onCreateLoader's projection: 6 is balance, and 7 to 9 are cost, avg_cost
        // and tax_paid.
        if(columnIndex > 6){

            TextView v = (TextView) view;

            Double value = cursor.getDouble(columnIndex);

            v.setText(CurrencyFormat.formatCurrency(value, false) );
            return true;
        }else if(columnIndex == 6){
            TextView v = (TextView) view;

            String balance = cursor.getString(cursor.getColumnIndexOrThrow("balance"));
            String reorderLevel = cursor.getString(cursor.getColumnIndexOrThrow("reorder_lvl"));

            // Out of stock wins over low. With a reorder level of 5, a balance of 0 is red, 3 is
            // orange-yellow and 8 uses the default text color. Both strings must parse as
            // decimals, or BigDecimal throws.
            boolean isLow = new BigDecimal(balance).compareTo(new BigDecimal(reorderLevel)) <= 0;
            boolean isOOS = new BigDecimal(balance).compareTo(BigDecimal.ZERO) <= 0;

            if (isOOS) {
                v.setTextColor(fragment.getResources().getColor(R.color.dradetro_red));
            } else if (isLow) {
                // or other highlight color
                v.setTextColor(fragment.getResources().getColor(R.color.orangeyellow));
            } else {
                v.setTextColor(fragment.getResources().getColor(android.R.color.secondary_text_light));
            }

            v.setText(balance);
            return true;
        }
        return false;
    }
}
