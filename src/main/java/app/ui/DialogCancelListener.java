/*
 * Undoes BackupDialogListener's visibility change when the user cancels a restore or clear
 * warning: the shared progress bar is hidden, the action button is shown again, and the dialog is
 * cancelled.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    private BackupDialogListener parentListener;

    DialogCancelListener(BackupDialogListener eventListener) {
        parentListener = eventListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        //cancelled so hide progressbar
        DbMaintenanceFragment.progressBar.setVisibility(View.GONE);
        //show button
        DbMaintenanceFragment.actionButton.setVisibility(View.VISIBLE);
        dialog.cancel();
    }
}
