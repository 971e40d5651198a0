package app.ui;

import android.view.View;

final class CustomerIdClickListener implements View.OnClickListener {

    private long customerId;
    private BrowseFragment owner;

    /**
     * The id is fixed when the listener is created, so clicks always open that customer.
     */
    CustomerIdClickListener(BrowseFragment owner, long customerId) {
        this.owner = owner;
        this.customerId = customerId;
    }

    @Override
    public final void onClick(View v) {
        owner.parent.showCustomer(Long.toString(customerId), false, true);
    }
}
