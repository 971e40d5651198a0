package app.ui;

import android.view.View;

final class ExportClickListener4 implements android.view.View.OnClickListener {
    private ReportFragment fragment;

    ExportClickListener4(ReportFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clicking the bound view switches the report between list and chart.
     */
    public final void onClick(View view) {
        ReportFragment.toggleReportView(fragment);
    }
}
