package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Shows the drawer check amounts (cursor columns 2 to 9, from shift_open_amount to amount) as
 * currency; the date and description keep the default binding.
 */
final class CursorBinder implements SimpleCursorAdapter.ViewBinder {
	private ShiftListingFragment fragment;

	CursorBinder(ShiftListingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if (columnIndex >= 2 && columnIndex <= 9) {
			((TextView) view).setText(CurrencyFormat.formatCurrency(cursor.getDouble(columnIndex), true));
			return true;
		}
		return false;
	}
}
