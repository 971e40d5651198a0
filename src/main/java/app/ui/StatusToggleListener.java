package app.ui;

import android.widget.CompoundButton;

/**
 * The open/closed switch of the order list: on lists open orders (status 1), off closed ones
 * (status 0), and the list reloads at once.
 */
final class StatusToggleListener implements CompoundButton.OnCheckedChangeListener {
    private OrderListActivity orderActivity;

    StatusToggleListener(OrderListActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        OrderListActivity.statusFilter = isChecked ? "1" : "0";
        orderActivity.reloadOrders();
    }
}
