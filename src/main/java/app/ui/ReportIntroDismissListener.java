package app.ui;

import android.content.DialogInterface;

import au.com.dradetro.android.espresso.ReportActivity;

/**
 * Stores that the report intro should no longer be displayed.
 */
public final class ReportIntroDismissListener implements android.content.DialogInterface.OnClickListener
{
    private ReportActivity activity;

    /**
     * Instantiates a new report intro dismiss listener.
     *
     * @param activity the activity
     */
    public ReportIntroDismissListener(ReportActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id)
    {

        try
        {
            // commit writes synchronously. Any failure is only printed, so the flag may stay set
            // and the intro can appear again.
            ReportActivity.prefs.edit().putBoolean("displayReportIntro", false).commit();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
