package app.ui;

import android.content.DialogInterface;

// interface DialogInterface.OnClickListener
final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    private AmountEntryDialog owner;

    ConfirmDialogClickListener(AmountEntryDialog amountEntryDialog) {
        this.owner = amountEntryDialog;
    }

    @Override
    // interface DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        // busy is static, so clearing it here affects every AmountEntryDialog.
        AmountEntryDialog.busy = false;
        this.owner.submitOrder(1);
        AmountEntryDialog.access$4100(this.owner);
    }
}
