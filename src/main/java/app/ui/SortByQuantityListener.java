package app.ui;

import android.view.View;

final class SortByQuantityListener implements View.OnClickListener {
    private ReportFragment owner;

    SortByQuantityListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Flips the quantity direction; customer ascending always breaks ties.
        if (owner.orderByCustomer.contains("quantity ASC, ")) {
            owner.orderByCustomer = "quantity DESC, ";
        } else {
            owner.orderByCustomer = "quantity ASC, ";
        }
        owner.orderByInterval = "customer ASC";
        owner.orderBy = owner.orderByCustomer + owner.orderByInterval;
        owner.loadCustomerTotals();
    }
}
