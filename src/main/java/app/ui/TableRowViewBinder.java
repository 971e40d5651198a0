/*
 * Custom binder for the table list rows. For the tablesvcmaint view it attaches an edit click
 * listener carrying that row's id and number instead of setting text; every other view is left to
 * the adapter's default binding.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

final class TableRowViewBinder implements SimpleCursorAdapter.ViewBinder {

		final TableServiceListActivity activity;
		TableRowViewBinder(TableServiceListActivity activity) {
			this.activity = activity;
		}

			public final boolean setViewValue(
					final View view,
					final Cursor cursor,
					int columnIndex) {

				boolean isBound = false;
				final TextView tv = (TextView)view;

				switch(tv.getId()) {

					case R.id.tablesvcmaint:

						// The listener needs both _id and table_nbr of the current row, so both
						// are read by name rather than through columnIndex.
						final Long tableId = cursor.getLong(
								cursor.getColumnIndexOrThrow("_id"));
						final String tableNbr = cursor.getString(
								cursor.getColumnIndexOrThrow("table_nbr"));

						view.setOnClickListener(new EditTableClickListener(this,
								tableId, tableNbr));

						isBound = true;
						break;

				} // end switch

				// Returning false makes SimpleCursorAdapter set the column text itself, as for
				// tableNbr and tableDesc.
				return (isBound);
			}

	} // end class
