/*
 * Keeps the inventory transaction totals current by calling updateTotals after each change to the
 * search text; the earlier change hooks are empty.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

final  class SearchTextWatcher2 implements TextWatcher {
	private InventoryTransactionActivity owner;
	
	SearchTextWatcher2(InventoryTransactionActivity owner) {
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
