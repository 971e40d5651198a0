/*
 * Toggles DailyTotalsFragment's shared static sort order on interval and redraws the totals table:
 * DESC becomes ASC, ASC becomes DESC, and an order not on interval resets to ascending.
 */
package app.ui;

import android.view.View;

final class IntervalSortToggleListener implements View.OnClickListener {
  private DailyTotalsFragment owner;

  @Override
  public final void onClick(View view) {
    if (DailyTotalsFragment.sortOrder.contains("interval"))
    {
      if (DailyTotalsFragment.sortOrder.contains("DESC"))
        DailyTotalsFragment.sortOrder = "interval ASC";
      else
        DailyTotalsFragment.sortOrder = "interval DESC";
    }
    else {
      DailyTotalsFragment.sortOrder = "interval ASC";
    }
    this.owner.showTotalsTable();
  }
  IntervalSortToggleListener(DailyTotalsFragment owner)
  {
    this.owner = owner;
  }
}
