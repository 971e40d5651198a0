/*
 * Toggles the department totals sort between amount ascending and descending, with department
 * ascending always kept as the tie-breaker. It then rebuilds the fragment's combined ORDER BY
 * string and reloads its totals.
 */
package app.ui;

import android.view.View;

/**
 * Click handler for sort button
 * 
 *
 */
final class AmountSortClickListener implements View.OnClickListener {
	private SalesReportFragment salesReportFragment;

	AmountSortClickListener(SalesReportFragment salesReportFragment) {
		this.salesReportFragment = salesReportFragment;
	}
	@Override
	public final void onClick(View v) {
		// Any current order other than amount ascending, for example "margin ASC, ", switches to
		// amount ascending first.
		if (salesReportFragment.orderByDept.contains("amount ASC, ")) {
			salesReportFragment.orderByDept = "amount DESC, ";
			salesReportFragment.orderByInterval 	= "department ASC";
		}	else {
			salesReportFragment.orderByDept = "amount ASC, ";
			salesReportFragment.orderByInterval 	= "department ASC";
		}	
		// Example: the result is "amount DESC, department ASC".
		salesReportFragment.orderBy=salesReportFragment.orderByDept+salesReportFragment.orderByInterval;
		salesReportFragment.reloadTotals();
	}
}
