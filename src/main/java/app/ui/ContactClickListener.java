package app.ui;

import android.view.View;

import au.com.dradetro.android.espresso.Customer;

/**
 * Opens the phone's contacts so a new customer can be filled in from a contact.
 */
public final class ContactClickListener implements View.OnClickListener {

    private Customer customer;

    public ContactClickListener(Customer customer) {
        this.customer = customer;
    }

    @Override
    public final void onClick(View view) {
        Customer.pickContact(customer);
    }
}
