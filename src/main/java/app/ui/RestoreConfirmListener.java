/*
 * Runs after the user confirms the restore warning. It takes the backup location from the
 * fragment's file name view, starts a background restore task, and then logs a restore analytics
 * event. The static isLollipop flag decides how that text is read, either as a Uri wrapped in a
 * DocumentFile or as a plain file path, and so which restore task runs.
 */
package app.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {
    private BackupDialogListener parentListener;

    RestoreConfirmListener(BackupDialogListener eventListener) {
        parentListener = eventListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Tracker appTracker;

        if (DbMaintenanceFragment.isLollipop) {
            String fileName = DbMaintenanceFragment.fileNameView.getText().toString();
            // On this path the text must be a Uri string, and fromSingleUri wraps that single
            // document.
            Uri uri = Uri.parse(fileName);

            // restore db
            DocumentFile file = DocumentFile.fromSingleUri(parentListener.fragment.getActivity(), uri);
            // RestoreDocumentTask and RestoreFileTask are created without a fragment instance,
            // unlike BackupTask, and receive the source as their execute argument.
            DbMaintenanceFragment.RestoreDocumentTask restoreTask =
                new DbMaintenanceFragment.RestoreDocumentTask();
            restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);

            //Analytics
            appTracker = ((App) parentListener.fragment.getActivity().getApplication()).getTracker(
                App.TrackerId.APP_TRACKER);
            // The hit is sent when the task starts, not when the restore finishes, and it is the
            // same on both branches.
            appTracker.send(new HitBuilders.EventBuilder()
                .setCategory(parentListener.fragment.getResources().getString(R.string.GAV_Maint))
                .setAction(parentListener.fragment.getResources().getString(R.string.GAV_Maint_restore))
                .setLabel(parentListener.fragment.getResources().getString(R.string.GAV_Maint_data)).build());

        } else {
            // Here the same text is taken as a file system path.
            File backupFile = new File(DbMaintenanceFragment.fileNameView.getText().toString());

            // restore db
            DbMaintenanceFragment.RestoreFileTask restoreTask =
                new DbMaintenanceFragment.RestoreFileTask();
            restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, backupFile);

            //Analytics
            appTracker = ((App) parentListener.fragment.getActivity().getApplication()).getTracker(
                App.TrackerId.APP_TRACKER);
            appTracker.send(new HitBuilders.EventBuilder()
                .setCategory(parentListener.fragment.getResources().getString(R.string.GAV_Maint))
                .setAction(parentListener.fragment.getResources().getString(R.string.GAV_Maint_restore))
                .setLabel(parentListener.fragment.getResources().getString(R.string.GAV_Maint_data)).build());
        }
    }
}
