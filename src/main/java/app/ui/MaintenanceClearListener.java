/*
 * Handles the confirm button of a maintenance dialog. It takes the fragment's start date as a
 * cutoff in milliseconds, starts a background purge with it, and logs a maintenance event to
 * analytics.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Dialog click listener that starts the record purge and reports it to analytics
 */
final class MaintenanceClearListener implements DialogInterface.OnClickListener
{
	  private BackupDialogListener screen;
	
	  MaintenanceClearListener(BackupDialogListener screen)
	  {
	    this.screen = screen;
	  }
	  
      /**
       * Interface implementation for DialogInterface.OnClickListener
       * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
       */
	  @Override
	  public final void onClick(DialogInterface dialog, int which)
	  {
	    DbMaintenanceFragment fragment = screen.fragment;
	    // The cutoff is read once when the button is pressed, so a later change to startDate does
	    // not affect this purge.
	    long prior = screen.fragment.startDate.getTimeInMillis();

	    // purge records
	    new DbMaintenanceFragment.PurgeRecordsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prior);
		
	  	// Get tracker for the app.
		App application = (App) fragment.getActivity().getApplication();
		Tracker tracker = application.getTracker(App.TrackerId.APP_TRACKER);
		
	  	// Sent as soon as the task is queued on the thread pool, before the purge finishes or even
	  	// if it fails.
	  	tracker.send(new HitBuilders.EventBuilder()
					.setCategory(fragment.getResources().getString(R.string.GAV_Maint))
					.setAction(fragment.getResources().getString(R.string.GAV_Maint_clear))
					.setLabel(fragment.getResources().getString(R.string.GAV_Maint_data)).build());
	  }
}
