package app.ui;

import android.view.View;

final class IntervalClickListener implements View.OnClickListener {
    private SalesReportFragment owner;

    IntervalClickListener(SalesReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Flips the interval direction; department ascending always breaks ties.
        if (owner.orderByDept.contains("interval ASC, ")) {
            owner.orderByDept = "interval DESC, ";
        } else {
            owner.orderByDept = "interval ASC, ";
        }
        owner.orderByInterval = "department ASC";
        owner.orderBy = owner.orderByDept + owner.orderByInterval;
        owner.reloadTotals();
    }
}
