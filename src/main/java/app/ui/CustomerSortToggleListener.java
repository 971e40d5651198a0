/*
 * Flips the report's customer sort between ascending and descending on each click, resets the
 * interval order to ascending, joins both into orderBy and reloads the customer totals.
 */
package app.ui;

import android.view.View;

final class CustomerSortToggleListener implements View.OnClickListener {
  private ReportFragment owner;

  @Override
  public final void onClick(View view) {
    if (owner.orderByCustomer.contains("customer ASC, "))
      owner.orderByCustomer = "customer DESC, ";
    else
      owner.orderByCustomer = "customer ASC, ";
    owner.orderByInterval = "interval ASC";
    owner.orderBy = (owner.orderByCustomer + owner.orderByInterval);
    owner.loadCustomerTotals();
  }

  CustomerSortToggleListener(ReportFragment owner) {
    this.owner = owner;
  }
}
