/*
 * Cancel-button handler for the delete confirmation dialog: it only dismisses the dialog, and the
 * stored activity is never read.
 */
package app.ui;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {

		private TableServiceListActivity activity;

		DismissDialogListener2(TableServiceListActivity activity) {
			this.activity = activity;
		}

		public final void onClick(DialogInterface dialog,
								int which) {
			dialog.dismiss();
		}
	}
