/*
 * Binds the daily totals list's cursor columns to text views. Columns 3, 4, 5, 7 and 8 are shown
 * as currency through the owner's formatter. Column 1 is shown as a date, reformatted to match the
 * owner's grouping spinner. Any other column returns false, so the adapter binds it in the usual
 * way.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class CursorDateViewBinder implements SimpleCursorAdapter.ViewBinder {

    private DailyTotalsFragment owner;

    CursorDateViewBinder(final DailyTotalsFragment activity) {
        this.owner = activity;
    }

    public final boolean setViewValue(View view, Cursor cursor,
            int columnIndex) {

        // currency columns
        if (columnIndex == 8) {

            TextView tv = (TextView) view;
            // Each currency branch reads its own column index and formats the value through the
            // owner's currencyFormatter, with the flag set to true.
            Double value = cursor.getDouble(8);
            tv.setText(owner.currencyFormatter.formatCurrency(value, true));
            return true;

        } else if (columnIndex == 7) {

            TextView tv = (TextView) view;
            Double value = cursor.getDouble(7);
            tv.setText(owner.currencyFormatter.formatCurrency(value, true));
            return true;

        } else if (columnIndex == 5) {

            TextView tv = (TextView) view;
            Double value = cursor.getDouble(5);
            tv.setText(owner.currencyFormatter.formatCurrency(value, true));
            return true;

        } else if (columnIndex == 4) {

            TextView tv = (TextView) view;
            Double value = cursor.getDouble(4);
            tv.setText(owner.currencyFormatter.formatCurrency(value, true));
            return true;

        } else if (columnIndex == 3) {

            TextView tv = (TextView) view;
            Double value = cursor.getDouble(3);
            tv.setText(owner.currencyFormatter.formatCurrency(value, true));
            return true;

        } else if (columnIndex == 1) {

            TextView tv = (TextView) view;

            // The pattern must match how order_total_date is stored, with seconds and a 24-hour
            // clock.
            SimpleDateFormat parseFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            try {
                // The date is read by the column name order_total_date, not by the columnIndex
                // that was passed in.
                parseFormat.parse(cursor.getString(cursor
                        .getColumnIndex("order_total_date")));
            } catch (ParseException e) {
                // A parse failure is only printed; binding then carries on with whatever the
                // formatter's calendar holds.
                e.printStackTrace();
            }

            // parse leaves its parsed fields in the formatter's own calendar, so that calendar
            // carries the row's time.
            final Calendar c = parseFormat.getCalendar();
            new SimpleDateFormat("yyyy-MM-dd");

            SimpleDateFormat sdf;
            // The spinner position picks the display pattern. With position 0 and a stored time of
            // 14:30:00 the view shows "14". Positions 4 and 5 both give year-month-day, positions
            // 6 and 7 both give year and short month name, and 8 and any other position give the
            // full stored layout.
            switch (owner.groupingSpinner.getSelectedItemPosition()) {
                case 0 : // hour of day
                    sdf = new SimpleDateFormat("HH");
                    break;

                case 1 : // day of week
                    sdf = new SimpleDateFormat("EEE");
                    break;

                case 2 : // month
                    sdf = new SimpleDateFormat("MMM");
                    break;

                case 3 :
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH");
                    break;

                case 4 : // date
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    break;

                case 5 :
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    break;

                case 6 : // month of year
                    sdf = new SimpleDateFormat("yyyy-MMM");
                    break;

                case 7 : // month of year
                    sdf = new SimpleDateFormat("yyyy-MMM");
                    break;

                case 8 :
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    break;

                default :
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            }

            // Returning true tells SimpleCursorAdapter that this view is already bound.
            tv.setText(sdf.format(c.getTime()));

            return true;

        } else {
            return false;
        }

    }
}
