/*
 * Opens the Customer activity in edit mode for the row that was clicked, passing the row id inside
 * a Bundle.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.com.dradetro.android.espresso.Customer;

final class CustomerRowClickListener implements View.OnClickListener {

    private CustomerCursorBinder binder;

    CustomerRowClickListener(CustomerCursorBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("mode", "edit");
        // The tag is the id string set by CustomerCursorBinder.
        bundle.putLong("id", Long.parseLong(v.getTag().toString()));

        //Intent
        Intent intent = new Intent(binder.customers, Customer.class);
        // The extra key is the package name followed by ".bundle".
        intent.putExtra(binder.customers.getPackageName() + ".bundle", bundle);

        // The result comes back to the Customers activity with request code 1.
        binder.customers.startActivityForResult(intent, 1);
    }
}
