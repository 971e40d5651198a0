package app.ui;

import android.view.View;

/**
 * Switches the owner between the totals table and the chart.
 */
final class ToggleReportSortListener implements View.OnClickListener {
  private SalesReportFragment owner;

  ToggleReportSortListener(SalesReportFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    owner.setViewMode(true);
  }
}
