/*
 * Dialog button handler that starts the database reset task on the thread pool and records a
 * maintenance "delete all" analytics event. The fragment is reached through the owning listener.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

final class MaintenanceDeleteListener implements DialogInterface.OnClickListener {
    private BackupDialogListener owner;

    MaintenanceDeleteListener(BackupDialogListener _owner) {
        owner = _owner;
    }

    /**
     * The dialog and the pressed button are not consulted; any button wired to this listener
     * resets.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        DbMaintenanceFragment fragment = owner.fragment;
        // The reset runs in the background and is not awaited, so the event below is sent at once.
        new DbMaintenanceFragment.ResetDatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // fragment.getActivity() must be non-null here, or the call throws on the dialog callback.
        Tracker t = ((App) fragment.getActivity().getApplication()).
                getTracker(App.TrackerId.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(fragment.getResources().getString(R.string.GAV_Maint))
                .setAction(fragment.getResources().getString(R.string.GAV_Maint_delete_all))
                .setLabel(fragment.getResources().getString(R.string.GAV_Maint_data))
                .build());
    } //onClick
} //MaintenanceDeleteListener
