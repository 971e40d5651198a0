package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;

/**
 * Implementation of OnClickListener for when the user clicks to save an item.
 * 
 */
final class SaveItemClickListener implements View.OnClickListener {

    /*
     * The Activity to which this listener belongs.
     */
    private InventoryTransactionActivity activity;

    SaveItemClickListener(InventoryTransactionActivity owner) {
        this.activity = owner;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        /*
         * If the amount wasn't entered.
         */
        if (this.activity.amount.trim().equalsIgnoreCase("")) {

            /* Get the message for the toast. */
            final String msg = this.activity.getResources().getString(R.string.misc_enter_quantity);

            /* Get the toast and display it. */
            final Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else if (this.activity.cost.trim().equalsIgnoreCase("")) {
            final String msg = this.activity.getResources().getString(R.string.product_enter_cost);

            /* Get the toast and display it. */
            final Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else if (this.activity.tax.trim().equalsIgnoreCase("")) {
            final String msg = this.activity.getResources().getString(R.string.enterTaxAmount);

            /* Get the toast and display it. */
            final Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else {
            // productId must hold an integer; otherwise parseInt throws NumberFormatException
            // before posting.
            if (this.activity.postAdjustment(Integer.parseInt(this.activity.productId),
                    this.activity.initialDesc, this.activity.amount, this.activity.cost, this.activity.tax,
                    this.activity.selectedReason, this.activity.transactionType, this.activity.reference)) {

                /* Create the new intent and set the result. */
                final Intent newintent = new Intent();
                // RESULT_OK with extra "yup" = 1 is returned only after a successful post.
                newintent.putExtra("yup", 1);
                this.activity.setResult(Activity.RESULT_OK, newintent);

                /*
                 * The adjustment has been posted so just finish this dialog and
                 * return.
                 */
                this.activity.finish();

            } else {
                // On a failed post the screen stays open with an error toast.
                final String msg = this.activity.getResources().getString(R.string.inventoryErr);

                /* Get the toast and display it. */
                final Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        }
    }

}
