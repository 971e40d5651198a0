package app.ui;

import android.view.View;

final class TotalMarginSortClickListener implements View.OnClickListener {
	private ProductTotalsFragment2 owner;

	TotalMarginSortClickListener(ProductTotalsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// Toggles margin between ascending and descending, with desc ascending as the tie-breaker.
		if (owner.orderPrefix.contains("margin ASC, ")) {
			owner.orderPrefix = "margin DESC, ";
			owner.orderSuffix = "desc ASC";
		} else {
			owner.orderPrefix = "margin ASC, ";
			owner.orderSuffix = "desc ASC";
		}
		owner.orderBy = owner.orderPrefix + owner.orderSuffix;
		owner.progressBar.setVisibility(View.VISIBLE);
		owner.totalsList.setVisibility(View.GONE);
		owner.getLoaderManager().restartLoader(0, null, owner);
	}
}
