/*
 * A dialog click listener whose onClick does nothing, so choosing a button wired to it triggers no
 * action beyond what the dialog itself does.
 */
package app.ui;

import android.content.DialogInterface;

import au.com.dradetro.android.espresso.RegisterActivity;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    
    private RegisterActivity activity;

    public EmptyDialogClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ;
    }
}
