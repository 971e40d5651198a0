package app.ui;

import android.view.View;

/**
 * Clicking the bound view refreshes OrderListActivity's report for this activity.
 */
final class ReportRefreshClickListener implements android.view.View.OnClickListener {
    private OrderListActivity activity;

    ReportRefreshClickListener(OrderListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        OrderListActivity.refreshReport(activity);
    }
}
