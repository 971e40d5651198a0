/*
 * Confirms registration by recording the scan with the activity's error messages, then marking
 * setup done.
 */
package app.ui;

import android.content.DialogInterface;

import au.com.dradetro.android.espresso.RegisterActivity;

/**
 * DialogInterface.OnClickListener implementation for the registration dialog
 */
public final class RegisterConfirmListener implements DialogInterface.OnClickListener
{
	  private RegisterActivity activity;
	
	  public RegisterConfirmListener(RegisterActivity activity)
	  {
	    this.activity = activity;
	  }
	
	  @Override
	public final void onClick(DialogInterface dialog, int which)
	  {
	    try
	    {
		    activity.recordScan(RegisterActivity.getErrorMessages());
		    RegisterActivity.markSetupDone();
	    }
	    catch (Exception exception)
	    {
	      // Any exception is only printed; if recordScan throws, markSetupDone is skipped.
	      exception.printStackTrace();
	    }
	  }
}
