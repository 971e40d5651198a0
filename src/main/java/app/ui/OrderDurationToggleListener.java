package app.ui;

import android.view.View;

final class OrderDurationToggleListener implements View.OnClickListener {

    private OrderListActivity owner;

    OrderDurationToggleListener(final OrderListActivity activity) {
        this.owner = activity;
    }

    public final void onClick(View v) {
        // Repeated clicks alternate ascending and descending; coming from any other sort column
        // always starts ascending.
        if (OrderListActivity.sortOrder.contains("order_duration")) {
            if (OrderListActivity.sortOrder.contains("DESC")) {
                OrderListActivity.sortOrder = "order_duration ASC";
            } else {
                OrderListActivity.sortOrder = "order_duration DESC";
            }
        } else {
            OrderListActivity.sortOrder = "order_duration ASC";
        }

        owner.showTotalsTable();
    }

}
