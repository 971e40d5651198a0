/*
 * Dialog button handler that restores the maintenance screen's controls by hiding the shared
 * progress bar and showing the action button, then cancels the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

final class DialogCancelListener2 implements DialogInterface.OnClickListener
{
	private BackupDialogListener owner;

	DialogCancelListener2(BackupDialogListener owner)
	{
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int id)
	{
		DbMaintenanceFragment.progressBar.setVisibility(View.GONE);

		DbMaintenanceFragment.actionButton.setVisibility(View.VISIBLE);

		dialog.cancel();
	}
}
