package app.ui;

import android.content.DialogInterface;

// interface DialogInterface.OnClickListener
final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    private CheckoutDialogFragment owner;

    ConfirmDialogClickListener(CheckoutDialogFragment checkoutDialogFragment) {
        this.owner = checkoutDialogFragment;
    }

    @Override
    // interface DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        // busy is static, so clearing it here affects every CheckoutDialogFragment.
        CheckoutDialogFragment.busy = false;
        this.owner.submitOrder(1);
        this.owner.finishCheckout();
    }
}
