/*
 * Action-mode callback for the table service list. It inflates the tablesvclist menu, opens
 * TableEditActivity in add mode for the new-entry item, and finishes the owning activity when the
 * action mode is destroyed.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import au.com.dradetro.android.espresso.R;

final class TableServiceActionCallback implements ActionMode.Callback {
	
	private TableServiceListActivity activity;
	
	TableServiceActionCallback(TableServiceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		final MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.tablesvclist, menu);
		return true;
	}

	@Override
	public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		// Returning false reports that no menu changes are made after creation.
		return false;
	}

	@Override
	public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

		switch (item.getItemId()) {
		case R.id.tablesvc_new:
			// Add new entry
			Bundle tableSvcBundle = new Bundle();
			// Create a table service (order)
			tableSvcBundle.putString("mode", "add");
			// The bundle, holding mode add and id 0, travels under the package name plus .bundle.
			// The result comes back to the activity with request code 0.
			tableSvcBundle.putInt("id", 0);
			Intent createTableSvcIntent = new Intent(activity,
					TableEditActivity.class);
			createTableSvcIntent.putExtra(activity.getPackageName() + ".bundle",
					tableSvcBundle);
			activity.startActivityForResult(createTableSvcIntent, 0);
			return true;

		default:
			break;
		}

		// Any other item ends the action mode and reports it as unhandled.
		mode.finish();
		return false;
	}

	@Override
	public final void onDestroyActionMode(final ActionMode mode) {
		// Closing the action mode, by any route, also closes the activity.
		activity.finish();
	}

}
