/*
 * Click handler that asks the owning fragment to show its date dialog with the flag false.
 */
package app.ui;

import android.view.View;

final class FalseClickListener implements View.OnClickListener {

	private ProductTotalsFragment2 owner;

	FalseClickListener(ProductTotalsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {

		owner.showDateDialog(Boolean.FALSE);
	}
}
