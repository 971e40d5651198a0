/*
 * Handles the positions chosen in an ExpandablePanel by trying to delete each customer. Each
 * position becomes a row id, and the detail table is queried for rows with that customer_id. Any
 * match blocks deletion with a toast. Otherwise an OK/Cancel dialog is shown whose listeners get
 * the row id, so deletion waits for the user.
 */
package app.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.Customers;
import au.com.dradetro.android.espresso.R;

// interface ExpandablePanel.ItemSelectionCallback
public final class CustomerDeleter implements ExpandablePanel.ItemSelectionCallback {
    private Customers customers;

    public CustomerDeleter(Customers customers) {
        this.customers = customers;
    }

    @Override
    // interface ExpandablePanel.ItemSelectionCallback
    public final void onDismiss(int[] clickedItems) {
        int item = 0;
        int length = clickedItems.length;
        while (item < length) {
            Customers customers = this.customers;
            // clickedItems holds adapter positions; the customers list adapter turns each one into
            // the row id used for the query and for the delete.
            long itemId = Customers.getListAdapter(this.customers).getItemId(clickedItems[item]);
            Cursor orderCursor = customers.getContentResolver().query(
                    Uri.parse(DataProvider.detailUri + "/"), new String[]{"customer_id"},
                    "customer_id=?", new String[]{Long.toString(itemId)}, null);
            // Only the row count is needed, so the cursor is closed straight away.
            int orderCount = orderCursor.getCount();
            orderCursor.close();
            if (orderCount > 0) {
                Toast.makeText(App.context, customers.getResources().getString(R.string.customer_delete_order_exists), Toast.LENGTH_LONG).show();
            } else {
                // The shared static builder is replaced for each customer, so selecting several
                // deletable customers opens one dialog each.
                Customers.dialogBuilder = new AlertDialog.Builder(customers);
                String message = customers.getResources().getString(R.string.customer_delete_confirmation);
                SpannableString ss = new SpannableString(message);
                Linkify.addLinks(ss, 15);
                Customers.dialogBuilder.setMessage(message)
                        .setPositiveButton(customers.getResources().getString(R.string.ok), new DeleteConfirmListener(customers, itemId))
                        .setNegativeButton(customers.getResources().getString(R.string.cancel), new CancelDeleteListener(customers));
                // Showing a dialog on a finishing activity can fail on its window token, so the
                // dialog is skipped then.
                if (!customers.isFinishing()) {
                    Customers.dialogBuilder.create();
                    Customers.dialogBuilder.show();
                }
            }
            item++;
        }
    }
}
