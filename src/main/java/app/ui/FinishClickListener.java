/*
 * Finishes the InventoryTransactionActivity given at construction when the attached view is
 * clicked, closing that screen.
 */
package app.ui;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	private InventoryTransactionActivity activity;

	FinishClickListener(InventoryTransactionActivity buttController) {
		activity = buttController;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
