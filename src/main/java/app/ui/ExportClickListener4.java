package app.ui;

import android.view.View;

final class ExportClickListener4 implements android.view.View.OnClickListener {
    private ProductTotalsFragment fragment;

    ExportClickListener4(ProductTotalsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clicking the bound view exports this fragment's report.
     */
    public final void onClick(View view) {
        ProductTotalsFragment.exportReport(fragment);
    }
}
