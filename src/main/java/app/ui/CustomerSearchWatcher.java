/*
 * Re-runs the customer search each time the search text changes, using the new text as a contains
 * pattern.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import au.com.dradetro.android.espresso.Customers;

public final class CustomerSearchWatcher implements TextWatcher {

    private Customers customers;

    public CustomerSearchWatcher(Customers customers) {
        this.customers = customers;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Wrapping the text in % makes a SQL LIKE match it anywhere. The same pattern fills all
        // three slots of the shared static selection array, and empty text becomes "%%".
        Customers.getSelectionArgs()[0] = "%" + s.toString() + "%";
        Customers.getSelectionArgs()[1] = "%" + s.toString() + "%";
        Customers.getSelectionArgs()[2] = "%" + s.toString() + "%";
        // Restarts loader 0 with Customers as its callbacks, so the query runs again with the new
        // arguments.
        customers.getLoaderManager().restartLoader(0, null, customers);

    }
}
