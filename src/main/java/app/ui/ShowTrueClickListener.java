/*
 * Opens the transactions fragment's date picker on each click, passing true to showDatePicker.
 */
package app.ui;

import android.view.View;

final class ShowTrueClickListener implements View.OnClickListener {
  private TransactionsFragment owner;

  @Override
  public final void onClick(View view) {
    owner.showDatePicker(true);
  }

  ShowTrueClickListener(TransactionsFragment owner) {
    this.owner = owner;
  }
}
