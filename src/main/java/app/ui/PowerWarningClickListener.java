/*
 * Handles a dialog button by storing false under displayPowerWarning in RegisterActivity's static
 * shared preferences; which button was pressed is not checked.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import au.com.dradetro.android.espresso.RegisterActivity;

public final class PowerWarningClickListener implements DialogInterface.OnClickListener {
    private RegisterActivity activity;

    public PowerWarningClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
            // Any exception from editing or committing is only printed, not rethrown.
            try {
                SharedPreferences.Editor editor = RegisterActivity.preferences.edit();
                editor.putBoolean("displayPowerWarning", false);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
