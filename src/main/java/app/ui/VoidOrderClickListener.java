/*
 * Handles the void button of a ListDialogFragment. It ends the action mode, starts a sync, starts
 * background tasks when auto print is on, and records the press. While the order is open it then
 * deletes all of that order's items through the content resolver, ignoring any delete error.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import au.com.dradetro.android.espresso.RegisterActivity;

final class VoidOrderClickListener implements android.view.View.OnClickListener {
    private ListDialogFragment fragment;

    VoidOrderClickListener(ListDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        RegisterActivity.finishActionMode();
        RegisterActivity.startSync();
        if (RegisterActivity.autoPrintOn)
            RegisterActivity.startBackgroundTasks();
        RegisterActivity.recordScan("Void Pressed");
        if (fragment.orderOpen) {
            String orderId = fragment.orderId;
            // The order id appears both in the URI path and as the order_id selection argument.
            Uri uri = Uri.parse(DataProvider.detailUri + "/" + orderId + "/order_items");
            try {
                fragment.activity.getContentResolver().delete(uri, "order_id=?", new String[]{
                        orderId
                });
            } catch (Exception exception) {
            }
        }
    }
}
