package app.ui;

import android.view.View;

final class SalesClickListener implements View.OnClickListener {

    private DailyTotalsFragment host;

    SalesClickListener(DailyTotalsFragment host) {
        this.host = host;
    }

    // Toggles the sales column between ascending and descending order
    @Override
    public final void onClick(View v) {
        if (DailyTotalsFragment.sortOrder.contains("order_total_total")) {
            if (DailyTotalsFragment.sortOrder.contains("DESC")) {
                DailyTotalsFragment.sortOrder = "order_total_total ASC";
            } else
                DailyTotalsFragment.sortOrder = "order_total_total DESC";
        } else {
            DailyTotalsFragment.sortOrder = "order_total_total ASC";
        }
        host.showTotalsTable();
    }
}
