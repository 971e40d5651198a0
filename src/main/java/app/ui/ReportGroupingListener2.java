/*
 * Reacts to a change of report grouping. It rebuilds the interval SQL, saves the choice, and
 * reloads whichever view is showing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import au.com.dradetro.android.espresso.ReportActivity;

final class ReportGroupingListener2
        implements
            AdapterView.OnItemSelectedListener {

    private ReportFragment owner;

    ReportGroupingListener2(final ReportFragment owner) {
        this.owner = owner;
    }

    public final void onItemSelected(AdapterView<?> parent, View v,
            int position, long id) {

        // intervalSql is rebuilt before either load runs, so the reload uses the new grouping.
        ReportFragment.intervalSql = owner.buildIntervalSql();
        ReportActivity.reportGrouping = position;
        // commit() writes the preference synchronously, so the choice is on disk before the
        // reload.
        ReportActivity.prefs.edit().putInt("report_grouping", position).commit();
        // listVisible picks the customer totals list or the graph data.
        if (ReportFragment.listVisible) {
            owner.loadCustomerTotals();
        } else {
            owner.loadGraphData();
        }

    }

    public final void onNothingSelected(AdapterView<?> parent) {

    }

}
