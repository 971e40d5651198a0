/*
 * Opens TableEditActivity in edit mode for one table row, passing the row's id and number in a
 * Bundle.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class EditTableClickListener implements View.OnClickListener {

	private TableRowViewBinder rowBinder;
	private Long tableId;
	private String tableNbr;

	EditTableClickListener(TableRowViewBinder binder,
			Long tableId, String tableNbr) {
		this.rowBinder = binder;
		this.tableId = tableId;
		this.tableNbr = tableNbr;
	}

	@Override
	public final void onClick(View v) {

		Bundle bundle = new Bundle();
		bundle.putString("mode", "edit");
		bundle.putLong("tableId", tableId);
		bundle.putString("tableNbr", tableNbr);

		Intent intent = new Intent(rowBinder.activity, TableEditActivity.class);
		// The bundle travels under an extra key made of the package name plus ".bundle", so the
		// edit screen must read that same key.
		intent.putExtra(rowBinder.activity.getPackageName() + ".bundle", bundle);

		// When the edit screen returns RESULT_OK, TableServiceListActivity.onActivityResult passes
		// its data back and finishes the list.
		rowBinder.activity.startActivityForResult(intent, 0);

	} // end onClick
}
