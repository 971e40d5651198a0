/*
 * Dialog button listener that ends the whole process with exit status 1 on any button, without
 * finishing the activity first.
 */
package app.ui;

import android.content.DialogInterface;

import au.com.dradetro.android.espresso.RegisterActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

    private RegisterActivity activity;

    public ExitDialogListener(RegisterActivity registerActivity) {
        activity = registerActivity;     //reference to activity that called dialog listener
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        System.exit(1);    //exit app
    }
}
