/*
 * Makes tapping a table row pick that table. It reads the id, number and description from the
 * row's cursor, returns them as a RESULT_OK intent to whoever started TableServiceListActivity,
 * then closes the list.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class TableItemClickListener implements AdapterView.OnItemClickListener {

		private TableServiceListActivity activity;

		TableItemClickListener(TableServiceListActivity activity) {
			this.activity = activity;
		}

		public final void onItemClick(AdapterView<?> l, View v, int position,
				long id) {

			// With a cursor adapter the item is the Cursor already moved to the tapped row.
			// getColumnIndexOrThrow throws if a column is absent from the loader's projection.
			Cursor c = (Cursor)l.getItemAtPosition(position);

			Long tableId = c.getLong(
					c.getColumnIndexOrThrow("_id"));

			String tableNbr = c.getString(
					c.getColumnIndexOrThrow("table_nbr"));

			String tableDesc = c.getString(
					c.getColumnIndexOrThrow("desc"));

			Intent intent = new Intent();
			intent.putExtra("tableId", tableId);
			intent.putExtra("tableNbr", tableNbr);
			intent.putExtra("tableDesc", tableDesc);

			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();

		}
	}
