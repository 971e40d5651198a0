/*
 * On each grouping selection, rebuilds the shared interval SQL and records the grouping in
 * ReportActivity's static field and preferences. It then reloads either the table or the chart,
 * depending on which one is shown.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import au.com.dradetro.android.espresso.ReportActivity;

final class ReportGroupingSpinnerListener implements AdapterView.OnItemSelectedListener {
  private SalesReportFragment owner;

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int reportGrouping, long id)
  {
    SalesReportFragment.intervalSql = this.owner.buildIntervalExpression();
    ReportActivity.reportGrouping = reportGrouping;
    // commit writes the preference synchronously on this thread before the reload starts.
    ReportActivity.prefs.edit().putInt("report_grouping", reportGrouping).commit();

    if (SalesReportFragment.showTable)
      this.owner.reloadTotals();
    else
      this.owner.reloadChart();
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent)
  {
  }

  ReportGroupingSpinnerListener(SalesReportFragment owner)
  {
    this.owner = owner;
  }
}
