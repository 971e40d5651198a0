package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats columns 4 and 7 as currency and column 2 as a date label; other columns return false and
 * keep default binding.
 */
final class TransactionViewBinder
        implements android.widget.SimpleCursorAdapter.ViewBinder {
    private ReportFragment fragment;

    TransactionViewBinder(ReportFragment fragment) {
        this.fragment = fragment;
    }
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        Calendar.getInstance();
        TextView textview;
        Double double1;
        SimpleDateFormat simpledateformat;
        Calendar calendar;
        SimpleDateFormat simpledateformat1;
        String s;
        if (i == 4 || i == 7) {
            textview = (TextView) view;
            double1 = Double.valueOf(cursor.getDouble(i));
            textview.setText(CurrencyFormat.formatCurrency(double1.doubleValue(), true));
            return true;
        }
        if (i != 2)
            return false;
        textview = (TextView) view;
            // The date comes from the order_total_date column, not from column 2's value.
            cursor.getString(2);
            simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // parse fills the formatter's calendar, which is read below; a ParseException is
                // only printed.
                simpledateformat.parse(cursor.getString(cursor.getColumnIndex("order_total_date")));
            } catch (ParseException parseexception) {
                parseexception.printStackTrace();
            }
            calendar = simpledateformat.getCalendar();
            simpledateformat1 = new SimpleDateFormat("yyyy-MM-dd");
            // The grouping spinner position picks the label format. For a 14:05 time, position 0
            // gives "14", and unlisted positions keep yyyy-MM-dd.
            switch (fragment.groupingSpinner.getSelectedItemPosition()) {
                default:
                    break;

                case 0: // '\0'
                    simpledateformat1 = new SimpleDateFormat("HH");
                    break;

                case 1: // '\001'
                    simpledateformat1 = new SimpleDateFormat("EEE");
                    break;

                case 2: // '\002'
                    simpledateformat1 = new SimpleDateFormat("MMM");
                    break;

                case 3: // '\003'
                    simpledateformat1 = new SimpleDateFormat("yyyy-MM-dd HH");
                    break;

                case 4: // '\004'
                    simpledateformat1 = new SimpleDateFormat("yyyy-MM-dd");
                    break;

                case 5: // '\005'
                    simpledateformat1 = new SimpleDateFormat("yyyy-MM-dd");
                    break;

                case 6: // '\006'
                    simpledateformat1 = new SimpleDateFormat("yyyy-MMM");
                    break;

                case 7: // '\007'
                    simpledateformat1 = new SimpleDateFormat("yyyy-MMM");
                    break;

                case 8: // '\b'
                    simpledateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    break;
            }
            s = simpledateformat1.format(((Date) (calendar.getTime())));
            textview.setText(s);
            return true;
    }
}
