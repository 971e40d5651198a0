package app.ui;

import android.view.View;

/**
 * Hands sort toggling to SalesReportFragment's static toggleSortOrder for this owner.
 */
final class ToggleReportSortListener implements View.OnClickListener {
  private SalesReportFragment owner;

  ToggleReportSortListener(SalesReportFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    SalesReportFragment.toggleSortOrder(owner);
  }
}
