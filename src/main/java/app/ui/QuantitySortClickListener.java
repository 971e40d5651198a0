/*
 * Toggles the department totals sort between quantity ascending and descending, with department
 * ascending as the secondary key. It then rebuilds the combined ORDER BY string and reloads the
 * fragment's totals.
 */
package app.ui;

import android.view.View;

/**
 * Click handler for sort button
 *
 */
final class QuantitySortClickListener implements View.OnClickListener {
	private SalesReportFragment salesReportFragment;

	QuantitySortClickListener(SalesReportFragment salesReportFragment) {
		this.salesReportFragment = salesReportFragment;
	}
	@Override
	public final void onClick(View v) {
		// Any other current order, such as a margin sort, switches to quantity ascending first.
		if (salesReportFragment.orderByDept.contains("quantity ASC, ")) {
			salesReportFragment.orderByDept = "quantity DESC, ";
			salesReportFragment.orderByInterval 	= "department ASC";
		}	else {
			salesReportFragment.orderByDept = "quantity ASC, ";
			salesReportFragment.orderByInterval 	= "department ASC";
		}	
		// Example: the result is "quantity DESC, department ASC".
		salesReportFragment.orderBy=salesReportFragment.orderByDept+salesReportFragment.orderByInterval;
		salesReportFragment.reloadTotals();
	}
}
