/*
 * Reacts to a grouping choice. It rebuilds the shared grouping SQL, saves the position to
 * ReportActivity and its preferences, and then reloads the current view.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import au.com.dradetro.android.espresso.ReportActivity;

final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    private ProductTotalsFragment2 owner;

    SpinnerSelectionListener2(ProductTotalsFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

        // The SQL must be rebuilt before the reload so that the loader or chart uses the new
        // grouping.
        ProductTotalsFragment2.groupingSql = owner.buildGroupingSql();
        ReportActivity.reportGrouping = position;
        ReportActivity.prefs
                .edit()
                .putInt("report_grouping", position).commit();

        // Table view shows progress, hides the list and restarts loader 0. Otherwise the chart is
        // redrawn.
        if (ProductTotalsFragment2.isTableView) {
            owner.progressBar.setVisibility(View.VISIBLE);
            owner.totalsList.setVisibility(View.GONE);
            owner.getLoaderManager().restartLoader(0, null, owner);
        } else {
            owner.reloadChart();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
