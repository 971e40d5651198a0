/*
 * Formats the date, payer and amount cells of a payment-history row from the cursor columns
 * activity_date, account and amount, choosing by the bound column index 0, 1 or 2. Returning true
 * tells SimpleCursorAdapter the view is already filled. Returning false leaves the adapter's
 * default binding in place, as for a null or empty cursor, another index, or a null date or
 * account.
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

final class ActivityViewBinder implements SimpleCursorAdapter.ViewBinder
{
	private PaymentHistoryActivity host;

	ActivityViewBinder(PaymentHistoryActivity host)
	{
		this.host = host;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int column)
	{
		if ((cursor != null) && (cursor.getCount() > 0)) {
			NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();

			long ID = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			TextView valueView = (TextView) view;

			//Pull the date
			if (column == 0)
			{
				SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A null date falls through to the final return false, because index 0 matches
				// neither of the later branches.
				if (!cursor.isNull(cursor.getColumnIndexOrThrow("activity_date"))) {
					try {
						// The parse result is discarded; the parser's own calendar holds the
						// parsed time and is read back below.
						inputDateFormat.parse(cursor.getString(cursor.getColumnIndexOrThrow("activity_date")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar calendar = inputDateFormat.getCalendar();
					SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					valueView.setText(outputDateFormat.format(calendar.getTime()));
					return true;
				}
			}

			//Show the "paid by" field
			if ((column == 1) && !cursor.isNull(cursor.getColumnIndex("account")))
			{

				String paidBy = cursor.getString(cursor.getColumnIndexOrThrow("account"));
				// Only the text "1", ignoring case, shows Cash; any other non-null value, for
				// example "2", shows Card.
				if (paidBy.equalsIgnoreCase("1"))
					valueView.setText("Cash");
				else
					valueView.setText("Card");
				return true;
			}

			//Show the amount
			if (column == 2)
			{
				Double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
				valueView.setText(CurrencyFormat.formatCurrency(amount, true));
				return true;
			}

		}
		return false;
	}
}
