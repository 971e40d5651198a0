package app.ui;

import android.view.View;

final class TotalSalesSortClickListener implements View.OnClickListener {
	private ProductTotalsFragment2 owner;

	TotalSalesSortClickListener(ProductTotalsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// Toggles product_total_price between ascending and descending, with desc ascending as the tie-breaker.
		if (owner.orderPrefix.contains("product_total_price ASC, ")) {
			owner.orderPrefix = "product_total_price DESC, ";
			owner.orderSuffix = "desc ASC";
		} else {
			owner.orderPrefix = "product_total_price ASC, ";
			owner.orderSuffix = "desc ASC";
		}
		owner.orderBy = owner.orderPrefix + owner.orderSuffix;
		owner.progressBar.setVisibility(View.VISIBLE);
		owner.totalsList.setVisibility(View.GONE);
		owner.getLoaderManager().restartLoader(0, null, owner);
	}
}
