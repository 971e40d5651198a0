/*
 * Opens the report fragment's date picker on each click, passing true to showDatePicker.
 */
package app.ui;

import android.view.View;

final class OnTrueClickListener implements View.OnClickListener {
  private ReportFragment target;

  OnTrueClickListener(ReportFragment target) { this.target = target; }

  @Override
  public final void onClick(View view)
  {
    target.showDatePicker(Boolean.valueOf(true));
  }
}
