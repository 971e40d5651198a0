package app.ui;

import android.view.View;

/**
 * Controls ordering of the amounts section.
 * <p/>
 * Clicking on Amount will:<BR>
 * a. change the Amount ordering between ascending and descending<BR>
 * b. order customers alphabetically<BR>
 * c. reload the customer totals<BR>
 */
final class SortClickListener implements View.OnClickListener {

    private ReportFragment owner;

    SortClickListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View ignored) {

        // Any value other than "amount ASC, " switches to ascending, so an unset order starts
        // ascending. Customer name always breaks ties in ascending order.
        if (owner.orderByCustomer.contains("amount ASC, ")) {
            owner.orderByCustomer = "amount DESC, ";
            owner.orderByInterval = "customer ASC";
        } else {
            owner.orderByCustomer = "amount ASC, ";
            owner.orderByInterval = "customer ASC";
        }

        owner.orderBy = owner.orderByCustomer + owner.orderByInterval;
        owner.loadCustomerTotals();
    }
}
