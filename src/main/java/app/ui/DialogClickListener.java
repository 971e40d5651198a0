/*
 * Dialog click handler that calls resetEntry on the owning checkout fragment, whichever button was
 * pressed.
 */
package app.ui;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    private CheckoutDialogFragment owner;

    DialogClickListener(CheckoutDialogFragment c){
        owner = c;
    }

    @Override
    public final void onClick(DialogInterface anInterface, int i) {
        owner.resetEntry();
    }
}
