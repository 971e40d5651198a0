package app.ui;

import android.view.View;

/**
 * Clicking the bound view exports the fragment's loaded totals.
 */
final class ReportFragmentClickListener implements android.view.View.OnClickListener {
    private DailyTotalsFragment activity;

    ReportFragmentClickListener(DailyTotalsFragment activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        DailyTotalsFragment.exportSalesTotals(activity);
    }
}
