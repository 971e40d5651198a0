package app.ui;

import android.content.DialogInterface;
import android.net.Uri;

import au.com.dradetro.android.espresso.Customers;

/**
 * Deletes the swiped customer once the user confirms.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private Customers customers;
    private long customerId;

    DeleteConfirmListener(Customers customers, long customerId) {
        this.customers = customers;
        this.customerId = customerId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        customers.getContentResolver().delete(Uri.parse(DataProvider.photoUri + "/" + customerId),
                "_id=?", new String[]{Long.toString(customerId)});
        dialog.dismiss();
    }
}
