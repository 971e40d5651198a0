/*
 * Opens the transactions fragment's date picker on each click, passing false to showDatePicker.
 */
package app.ui;

import android.view.View;

final class ShowFalseClickListener implements View.OnClickListener {
  private TransactionsFragment owner;

  @Override
  public final void onClick(View view) {
    owner.showDatePicker(false);
  }

  ShowFalseClickListener(TransactionsFragment owner) {
    this.owner = owner;
  }
}
