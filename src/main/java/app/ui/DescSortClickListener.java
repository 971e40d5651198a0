/*
 * Toggles the totals list between ascending and descending order on the desc column, with interval
 * ascending as tie-breaker. It then hides the list behind the progress bar and restarts loader 0
 * so the fragment reloads with the new orderBy.
 */
package app.ui;

import android.view.View;

final class DescSortClickListener implements View.OnClickListener {

	private ProductTotalsFragment2 owner;

	DescSortClickListener(ProductTotalsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {

		// From any other current order, such as an interval sort, the first tap gives desc ASC;
		// only a second tap flips to DESC.
		if (owner.orderPrefix.contains("desc ASC, ")) {
			owner.orderPrefix = "desc DESC, ";
			owner.orderSuffix = "interval ASC";

		} else {
			owner.orderPrefix = "desc ASC, ";
			owner.orderSuffix = "interval ASC";
		}

		owner.orderBy = owner.orderPrefix + owner.orderSuffix;

		owner.progressBar.setVisibility(View.VISIBLE);
		owner.totalsList.setVisibility(View.GONE);

		owner.getLoaderManager().restartLoader(0, null, owner);
	}
}
