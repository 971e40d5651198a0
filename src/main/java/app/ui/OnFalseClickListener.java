/*
 * Opens the report fragment's date picker on each click, passing false to showDatePicker.
 */
package app.ui;

import android.view.View;

final class OnFalseClickListener implements View.OnClickListener {
  private ReportFragment target;

  OnFalseClickListener(ReportFragment target) {this.target = target;}

  @Override
  public final void onClick(View view)
  {
    target.showDatePicker(Boolean.valueOf(false));
  }
}
