package app.ui;

import android.content.DialogInterface;

import au.com.dradetro.android.espresso.Customers;

/**
 * Cancel only closes the confirmation dialog; the customer stays.
 */
final class CancelDeleteListener implements DialogInterface.OnClickListener {

    private Customers customers;

    CancelDeleteListener(Customers customers) {
        this.customers = customers;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
