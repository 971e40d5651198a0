/*
 * Toggles the totals order on the interval column between ascending and descending, with desc
 * ascending as tie-breaker. It then shows the progress bar, hides the list and restarts loader 0.
 */
package app.ui;

import android.view.View;

final class IntervalSortClickListener implements View.OnClickListener {

	private ProductTotalsFragment2 owner;

	IntervalSortClickListener(ProductTotalsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {

		// From any other current sort, the first tap gives interval ASC; only a second tap flips
		// to DESC.
		if (owner.orderPrefix.contains("interval ASC, ")) {
			owner.orderPrefix = "interval DESC, ";
			owner.orderSuffix = "desc ASC";

		} else {
			owner.orderPrefix = "interval ASC, ";
			owner.orderSuffix = "desc ASC";
		}

		owner.orderBy = owner.orderPrefix + owner.orderSuffix;

		owner.progressBar.setVisibility(View.VISIBLE);
		owner.totalsList.setVisibility(View.GONE);

		owner.getLoaderManager().restartLoader(0, null, owner);
	}
}
