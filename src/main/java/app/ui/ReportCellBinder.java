/*
 * Formats report cells. Columns 4 and 6 are shown as currency. Column 2 is parsed from
 * order_total_date and reformatted according to the grouping spinner. Any other column falls back
 * to the adapter's default binding.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class ReportCellBinder implements SimpleCursorAdapter.ViewBinder {
    private ProductTotalsFragment2 owner;

    ReportCellBinder(ProductTotalsFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        Calendar cal = Calendar.getInstance();
        // Both currency columns read a double from the cursor and format it through the owner's
        // data helper.
        if (columnIndex == 4 || columnIndex == 6) {
            TextView tv = (TextView) view;
            Double amount = cursor.getDouble(columnIndex);
            tv.setText(owner.dataHelper.formatCurrency(amount, true));
            return true;
        }
        if (columnIndex == 2) {
            TextView tv = (TextView) view;
            String date = cursor.getString(2);
            final SimpleDateFormat inputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The date is taken from the order_total_date column rather than from column 2.
                String orderTotalDate = cursor.getString(cursor.getColumnIndex("order_total_date"));
                inputDateFormatter.parse(orderTotalDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // After a successful parse, the formatter's calendar holds the parsed time.
            cal = inputDateFormatter.getCalendar();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // Grouping positions map to patterns. For example, position 0 shows the hour, 1 the
            // short weekday and 2 the short month. Positions outside 0 to 8 keep yyyy-MM-dd.
            switch (owner.groupingSpinner.getSelectedItemPosition()) {
                case 0:
                    sdf1 = new SimpleDateFormat("HH");
                    break;
                case 1:
                    sdf1 = new SimpleDateFormat("EEE");
                    break;
                case 2:
                    sdf1 = new SimpleDateFormat("MMM");
                    break;
                case 3:
                    sdf1 = new SimpleDateFormat("yyyy-MM-dd HH");
                    break;
                case 4:
                    sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    break;
                case 5:
                    sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    break;
                case 6:
                    sdf1 = new SimpleDateFormat("yyyy-MMM");
                    break;
                case 7:
                    sdf1 = new SimpleDateFormat("yyyy-MMM");
                    break;
                case 8:
                    sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    break;
            }
            tv.setText(sdf1.format(cal.getTime()));
            return true;
        }
        // Returning false lets SimpleCursorAdapter bind this column itself.
        return false;
    }
}
