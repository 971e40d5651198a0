package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.Customers;

/**
 * Click listener for creating a new customer.
 *
 */
public final class NewCustomerClickListener implements View.OnClickListener {

    /*
     * The owner.
     */
    private Customers activity;

    /**
     * Constructor
     */
    public NewCustomerClickListener(Customers customers) {
        super();
        this.activity = customers;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        /* Create the new intent and set the result. */
        final Intent newintent = new Intent();

        /*
         * Add the ID and the displayname.
         */
        newintent.putExtra("id", Long.parseLong("0"));
        newintent.putExtra("displayname", "");
        newintent.putExtra("emailAddress", "");
        newintent.putExtra("discountRate", 0 + "");

        /* Set the result and end the Activity. */
        this.activity.setResult(Activity.RESULT_OK, newintent);
        this.activity.finish();

    }

}
