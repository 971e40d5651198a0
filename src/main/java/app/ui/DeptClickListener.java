package app.ui;

import android.view.View;

final class DeptClickListener implements View.OnClickListener {
    private SalesReportFragment owner;

    DeptClickListener(SalesReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Flips the department direction; interval ascending always breaks ties.
        if (owner.orderByDept.contains("department ASC, ")) {
            owner.orderByDept = "department DESC, ";
        } else {
            owner.orderByDept = "department ASC, ";
        }
        owner.orderByInterval = "interval ASC";
        owner.orderBy = owner.orderByDept + owner.orderByInterval;
        owner.reloadTotals();
    }
}
