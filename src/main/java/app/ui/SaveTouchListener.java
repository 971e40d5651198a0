package app.ui;

import android.view.MotionEvent;
import android.view.View;

import au.com.dradetro.android.espresso.Customer;
import au.com.dradetro.android.espresso.R;

/**
 * Tells the user, on the name field, that a customer without a name is not saved; the click
 * itself still goes on to CustomerSaveListener.
 */
public final class SaveTouchListener implements View.OnTouchListener {

    private Customer customer;

    public SaveTouchListener(Customer customer) {
        this.customer = customer;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && Customer.getDisplayNameField(customer).getText().toString().length() == 0) {
            Customer.getDisplayNameField(customer).setError(customer.getResources().getString(R.string.customer_name_required));
            Customer.getDisplayNameField(customer).requestFocus();
        }
        return false;
    }
}
