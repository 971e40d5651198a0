/*
 * Click handler that asks the owning fragment to show its date dialog with the flag true.
 */
package app.ui;

import android.view.View;

final class TrueClickListener implements View.OnClickListener {

	private ProductTotalsFragment2 owner;

	TrueClickListener(ProductTotalsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {

		owner.showDateDialog(Boolean.TRUE);
	}
}
