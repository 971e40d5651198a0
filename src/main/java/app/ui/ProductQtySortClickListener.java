/*
 * Toggles the totals order on product_total_qty between ascending and descending, with desc
 * ascending as tie-breaker. It then shows the progress bar, hides the list and restarts loader 0
 * to requery.
 */
package app.ui;

import android.view.View;

final class ProductQtySortClickListener implements View.OnClickListener {

	private ProductTotalsFragment2 owner;

	ProductQtySortClickListener(ProductTotalsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {

		// From any other current sort, the first tap gives product_total_qty ASC.
		if (owner.orderPrefix.contains("product_total_qty ASC, ")) {
			owner.orderPrefix = "product_total_qty DESC, ";
			owner.orderSuffix = "desc ASC";

		} else {
			owner.orderPrefix = "product_total_qty ASC, ";
			owner.orderSuffix = "desc ASC";
		}

		owner.orderBy = owner.orderPrefix + owner.orderSuffix;

		owner.progressBar.setVisibility(View.VISIBLE);
		owner.totalsList.setVisibility(View.GONE);

		owner.getLoaderManager().restartLoader(0, null, owner);
	}
}
