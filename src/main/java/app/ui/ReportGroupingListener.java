/*
 * Handles a grouping choice on a report: it rebuilds the owner's grouping expression, stores the
 * position in ReportActivity and in preferences, then redraws the table or the chart, whichever
 * DailyTotalsFragment.showingTable says is showing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import au.com.dradetro.android.espresso.ReportActivity;

final class ReportGroupingListener implements AdapterView.OnItemSelectedListener {
	
	private DailyTotalsFragment owner;

	ReportGroupingListener(DailyTotalsFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		DailyTotalsFragment.groupingColumn = owner.buildGroupingExpression();
		ReportActivity.reportGrouping = position;
		// commit writes the preference synchronously before the redraw.
		ReportActivity.prefs.edit().putInt("report_grouping", position).commit();
		if (DailyTotalsFragment.showingTable) {
			owner.showTotalsTable();
		}
		else {
			owner.showTotalsChart();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
