/*
 * Toggles the department totals sort between margin ascending and descending, keeping department
 * ascending as the secondary key. It then rebuilds the combined ORDER BY string and reloads the
 * fragment's totals.
 */
package app.ui;

import android.view.View;

/**
 * Click handler for sort button
 * 
 *
 */
final class MarginSortClickListener implements View.OnClickListener {
	private SalesReportFragment salesReportFragment;

	MarginSortClickListener(SalesReportFragment salesReportFragment) {
		this.salesReportFragment = salesReportFragment;
	}
	@Override
	public final void onClick(View v) {
		// Any order not already margin ascending, such as an amount sort, switches to margin
		// ascending first.
		if (salesReportFragment.orderByDept.contains("margin ASC, ")) {
			salesReportFragment.orderByDept = "margin DESC, ";
			salesReportFragment.orderByInterval 	= "department ASC";
		}	else {
			salesReportFragment.orderByDept = "margin ASC, ";
			salesReportFragment.orderByInterval 	= "department ASC";
		}	
		// Example: the result is "margin ASC, department ASC".
		salesReportFragment.orderBy=salesReportFragment.orderByDept+salesReportFragment.orderByInterval;
		salesReportFragment.reloadTotals();
	}
}
