/*
 * Formats report rows for ReportFragment's cursor adapter. Columns 4 and 7 become currency text,
 * and column 2 becomes a date label whose pattern follows the fragment's grouping spinner. Any
 * other column returns false and is bound by SimpleCursorAdapter as usual.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TransactionViewBinder
        implements android.widget.SimpleCursorAdapter.ViewBinder {
    private ReportFragment fragment;

    TransactionViewBinder(ReportFragment fragment) {
        this.fragment = fragment;
    }
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView textview;
        SimpleDateFormat inputFormat;
        Calendar calendar;
        SimpleDateFormat labelFormat;
        if (columnIndex == 4 || columnIndex == 7) {
            textview = (TextView) view;
            textview.setText(CurrencyFormat.formatCurrency(cursor.getDouble(columnIndex), true));
            return true;
        }
        if (columnIndex != 2)
            return false;
        textview = (TextView) view;
            // The label is built from order_total_date, read from the cursor by name rather than
            // from bound column 2, and parsed as "yyyy-MM-dd HH:mm:ss". On a ParseException the
            // stack trace is printed and formatting continues.
            inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                inputFormat.parse(cursor.getString(cursor.getColumnIndex("order_total_date")));
            } catch (ParseException parseexception) {
                parseexception.printStackTrace();
            }
            // getCalendar returns the formatter's own calendar, which a successful parse has set
            // to the parsed time.
            calendar = inputFormat.getCalendar();
            labelFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Spinner positions map to patterns: 0 is the hour, 1 the weekday name, 2 the month
            // name, 3 the date and hour, 4 and 5 the date, 6 and 7 the year and month name, and 8
            // the full timestamp. Any other position keeps "yyyy-MM-dd".
            switch (fragment.groupingSpinner.getSelectedItemPosition()) {
                default:
                    break;

                case 0:
                    labelFormat = new SimpleDateFormat("HH");
                    break;

                case 1:
                    labelFormat = new SimpleDateFormat("EEE");
                    break;

                case 2:
                    labelFormat = new SimpleDateFormat("MMM");
                    break;

                case 3:
                    labelFormat = new SimpleDateFormat("yyyy-MM-dd HH");
                    break;

                case 4:
                    labelFormat = new SimpleDateFormat("yyyy-MM-dd");
                    break;

                case 5:
                    labelFormat = new SimpleDateFormat("yyyy-MM-dd");
                    break;

                case 6:
                    labelFormat = new SimpleDateFormat("yyyy-MMM");
                    break;

                case 7:
                    labelFormat = new SimpleDateFormat("yyyy-MMM");
                    break;

                case 8:
                    labelFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    break;
            }
            textview.setText(labelFormat.format(calendar.getTime()));
            return true;
    }
}
