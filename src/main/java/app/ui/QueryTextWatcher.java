/*
 * Recalculates the inventory transaction totals once each edit to the watched query text is
 * applied; the other two text-change hooks are empty.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class QueryTextWatcher implements TextWatcher {
	private InventoryTransactionActivity owner;
	
	QueryTextWatcher(InventoryTransactionActivity owner) {
		this.owner = owner;
	}
	
	@Override
		public final void afterTextChanged(Editable s) {
			
			owner.updateTotals();
		
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
}
