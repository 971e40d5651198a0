package app.ui;

import android.view.View;

/**
 * Clicking the bound view switches the fragment between table and chart.
 */
final class ReportRefreshClickListener implements android.view.View.OnClickListener {
    private DailyTotalsFragment activity;

    ReportRefreshClickListener(DailyTotalsFragment activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        DailyTotalsFragment.toggleReportView(activity);
    }
}
