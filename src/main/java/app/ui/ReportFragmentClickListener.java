package app.ui;

import android.view.View;

/**
 * Clicking the bound view starts OrderListActivity's sync for this activity.
 */
final class ReportFragmentClickListener implements android.view.View.OnClickListener {
    private OrderListActivity activity;

    ReportFragmentClickListener(OrderListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        OrderListActivity.startSync(activity);
    }
}
