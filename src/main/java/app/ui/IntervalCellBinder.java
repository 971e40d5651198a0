/*
 * Formats cells of the sales report list. Columns 4 and 6 are shown as currency. Column 2 shows
 * the row's order_total_date, reformatted to suit the selected grouping. Any other column returns
 * false and is left to the adapter's default binding.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class IntervalCellBinder implements SimpleCursorAdapter.ViewBinder {
  private SalesReportFragment owner;

  @Override
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    double total;
    // Columns 4 and 6 go straight to the currency formatting at the end.
    if ((columnIndex != 4) && (columnIndex != 6)) {
      if (columnIndex == 2) {
        TextView label = (android.widget.TextView)view;

        try
        {
          // The returned Date is discarded; the parse fills the formatter's own calendar, which
          // getCalendar reads on the next line.
          dateFormat.parse(cursor.getString(cursor.getColumnIndex("order_total_date")));
        } catch (ParseException e) {
          e.printStackTrace();
        }
        cal = dateFormat.getCalendar();

        // The grouping position picks the label pattern. For example, a row dated 2020-03-02
        // 10:15:00 shows as 10 at position 0 and as 2020-03-02 10 at position 3. Positions outside
        // 0 to 8 keep the yyyy-MM-dd default set above.
        switch (this.owner.groupingSpinner.getSelectedItemPosition())
        {
          case 0:
            displayFormat = new SimpleDateFormat("HH");
            break;
          case 1:
            displayFormat = new SimpleDateFormat("EEE");
            break;
          case 2:
            displayFormat = new SimpleDateFormat("MMM");
            break;
          case 3:
            displayFormat = new SimpleDateFormat("yyyy-MM-dd HH");
            break;
          case 4:
            displayFormat = new SimpleDateFormat("yyyy-MM-dd");
            break;
          case 5:
            displayFormat = new SimpleDateFormat("yyyy-MM-dd");
            break;
          case 6:
            displayFormat = new SimpleDateFormat("yyyy-MMM");
            break;
          case 7:
            displayFormat = new SimpleDateFormat("yyyy-MMM");
            break;
          case 8:
            displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            break;
        }

        label.setText(displayFormat.format(cal.getTime()));

        return true;
      }
      return false;
    }
    TextView salesTotalsFigure = (android.widget.TextView)view;
    total = Double.valueOf(cursor.getDouble(columnIndex)).doubleValue();

    salesTotalsFigure.setText(CurrencyFormat.formatCurrency(total, true));
    return true;
  }

  IntervalCellBinder(SalesReportFragment owner)
  {
    this.owner = owner;
  }
}
