/*
 * Toggles the daily totals sort on order_duration and then redraws the table. Any other sort
 * starts at ascending.
 */
package app.ui;

import android.view.View;

final class OrderDurationToggleListener implements View.OnClickListener {

    private DailyTotalsFragment owner;

    OrderDurationToggleListener(final DailyTotalsFragment activity) {
        this.owner = activity;
    }

    public final void onClick(View v) {
        // For example, "order_duration ASC" becomes DESC, DESC becomes ASC, and a sort on another
        // column becomes ASC.
        if (DailyTotalsFragment.sortOrder.contains("order_duration")) {
            if (DailyTotalsFragment.sortOrder.contains("DESC")) {
                DailyTotalsFragment.sortOrder = "order_duration ASC";
            } else {
                DailyTotalsFragment.sortOrder = "order_duration DESC";
            }
        } else {
            DailyTotalsFragment.sortOrder = "order_duration ASC";
        }

        owner.showTotalsTable();
    }

}
