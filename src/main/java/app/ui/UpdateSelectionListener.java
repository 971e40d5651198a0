/*
 * Dialog button handler that calls RegisterActivity.updateSelection for the stored activity,
 * whichever button was pressed. Any exception is printed and swallowed, so the dialog callback
 * always returns normally.
 */
package app.ui;

import android.content.DialogInterface;

import au.com.dradetro.android.espresso.RegisterActivity;

public final class UpdateSelectionListener implements DialogInterface.OnClickListener {
    private RegisterActivity activity;

    public UpdateSelectionListener(RegisterActivity _activity) {
        activity = _activity;
    } //public

    public final void onClick(DialogInterface dialog, int which) {
        try {
            RegisterActivity.updateSelection(activity);
        } catch (Exception exception) { exception.printStackTrace(); }
    } //onClick
} //UpdateSelectionListener
