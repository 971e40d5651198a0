/*
 * Handles the maintenance fragment's action button. It reads the shared static mode and either
 * starts a backup straight away or shows a confirmation dialog for restoring, clearing older data
 * or deleting all data. The progress bar and button are static fields of DbMaintenanceFragment
 * that are shared with the dialog listeners. This click shows the bar and hides the button, and
 * DialogCancelListener puts them back when a warning is cancelled. Each dialog listener receives
 * this object and reaches the fragment through its fragment field.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;

final class BackupDialogListener implements View.OnClickListener {

    /**
     * Package-visible so that the dialog listeners built here can reach the fragment's activity
     * and resources through their parent listener.
     */
    final DbMaintenanceFragment fragment;

    BackupDialogListener(DbMaintenanceFragment maintenanceFragment) {
        fragment = maintenanceFragment;
    }

    @Override
    public final void onClick(View view) {
        //set visibility of progress bar, and hide button
        DbMaintenanceFragment.progressBar.setVisibility(View.VISIBLE);
        // The bar is shown and the button hidden before any mode is handled, so the button cannot
        // be tapped again while a task or dialog is pending.
        DbMaintenanceFragment.actionButton.setVisibility(View.GONE);


        // The builder is created for every mode, but only modes 1 to 3 use it.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        Tracker appTracker;
        switch (DbMaintenanceFragment.mode) {

            case 0:
                // BackupTask is an inner class, so it has to be created through the fragment
                // instance. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of
                // queuing on the serial default executor.
                final DbMaintenanceFragment.BackupTask backupTask = fragment.new BackupTask();
                backupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                //Analytics
                appTracker = ((App) fragment.getActivity().getApplication()).getTracker(
                    App.TrackerId.APP_TRACKER);
                // The analytics hit is sent as soon as the task starts, not when the backup
                // finishes, so it counts attempts.
                appTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(fragment.getResources().getString(R.string.GAV_Maint))
                    .setAction(fragment.getResources().getString(R.string.GAV_Maint_backup))
                    .setLabel(fragment.getResources().getString(R.string.GAV_Maint_data)).build());

                break;
            case 1:
                //warn user that data will be overwritten
                builder.setTitle(fragment.getResources().getString(R.string.warning));
                builder.setMessage(fragment.getResources().getString(R.string.you_will_lose_all_restore)
                    + "\n" + fragment.getResources().getString(R.string.are_you_sure));

                // Confirming hands over to RestoreConfirmListener, which starts the restore task.
                builder.setPositiveButton(fragment.getResources().getString(R.string.ok),
                    new RestoreConfirmListener(this));

                builder.setNegativeButton(fragment.getResources().getString(R.string.cancel),
                    new DialogCancelListener(this));

                builder.show();
                break;
            case 2:
                //warn user that data will be erased
                builder.setTitle(fragment.getResources().getString(R.string.warning));
                // startDate is formatted in the default locale's date style and put into the
                // warning text, so the user sees the cutoff before confirming.
                String dateString = DateFormat.getDateInstance().format(fragment.startDate.getTime());
                builder.setMessage(fragment.getResources().getString(R.string.you_will_lose_all_data_earlier_than, dateString)
                    + "\n" + fragment.getResources().getString(R.string.are_you_sure));

                builder.setPositiveButton(fragment.getResources().getString(R.string.ok),
                    new MaintenanceClearListener(this));

                // Modes 1 and 2 cancel with DialogCancelListener, mode 3 with DialogCancelListener2.
                builder.setNegativeButton(fragment.getResources().getString(R.string.cancel),
                    new DialogCancelListener(this));

                builder.show();
                break;

            case 3:
                //warn user that data will be erased
                builder.setTitle(fragment.getResources().getString(R.string.warning));
                builder.setMessage(fragment.getResources().getString(R.string.you_will_lose_all)
                    + "\n" + fragment.getResources().getString(R.string.are_you_sure));

                builder.setPositiveButton(fragment.getResources().getString(R.string.ok),
                    new MaintenanceDeleteListener(this));

                builder.setNegativeButton(fragment.getResources().getString(R.string.cancel),
                    new DialogCancelListener2(this));

                builder.show();
                break;
        }
    }
}
