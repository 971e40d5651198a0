/*
 * Turns a dismiss gesture on list rows into delete confirmations. For each dismissed position it
 * looks up the row id from the activity's adapter and shows an OK/Cancel dialog. OK is wired to a
 * ConfirmDeleteListener for that id, and Cancel only closes the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.util.Linkify;

import au.com.dradetro.android.espresso.R;

final class DeleteSelectionCallback implements ExpandablePanel.ItemSelectionCallback {

		private TableServiceListActivity activity;

		DeleteSelectionCallback(TableServiceListActivity activity) {
			this.activity = activity;
		}

		public final void onDismiss(int[] positions) {

			for (int position : positions) {

				long itemId = activity.adapter.getItemId(position);

				// Each position gets a fresh builder, stored in the activity's static field and
				// replaced on every pass, so each dismissed row gets its own dialog.
				TableServiceListActivity.dialogBuilder = new AlertDialog.Builder(activity);
				String message = activity.getResources().getString(
						R.string.table_delete_confirmation);
				final SpannableString s = new SpannableString(message);
				Linkify.addLinks(s, Linkify.ALL);

				TableServiceListActivity.dialogBuilder.setMessage(message)

				.setPositiveButton(activity.getResources().getString(R.string.ok),
						new ConfirmDeleteListener(activity, itemId))

						.setNegativeButton(
								activity.getResources().getString(R.string.cancel),
								new DismissDialogListener2(activity));

				// A finishing activity gets no dialog, since the window it would attach to is
				// going away.
				if (!activity.isFinishing()) {
					TableServiceListActivity.dialogBuilder.create();
					TableServiceListActivity.dialogBuilder.show();
				}

			} // end for
		} // end onDismiss
	}
