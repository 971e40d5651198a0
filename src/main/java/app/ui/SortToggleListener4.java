package app.ui;

import android.view.View;

final class SortToggleListener4 implements View.OnClickListener {
    private ReportFragment owner;

    SortToggleListener4(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Flips the margin direction; customer ascending always breaks ties.
        if (owner.orderByCustomer.contains("margin ASC, ")) {
            owner.orderByCustomer = "margin DESC, ";
        } else {
            owner.orderByCustomer = "margin ASC, ";
        }
        owner.orderByInterval = "customer ASC";
        owner.orderBy = owner.orderByCustomer + owner.orderByInterval;
        owner.loadCustomerTotals();
    }
}
