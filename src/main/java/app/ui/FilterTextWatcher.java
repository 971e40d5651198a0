/*
 * Recalculates the inventory transaction totals after every edit of the watched field. The
 * before-change and on-change hooks do nothing, so only the applied text is used.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

final  class FilterTextWatcher implements TextWatcher {
	private InventoryTransactionActivity owner;
	
	FilterTextWatcher(InventoryTransactionActivity owner) {
		this.owner = owner;
	}
	
	@Override
		public final void afterTextChanged(Editable arg0) {
			
			owner.updateTotals();	
	
		}

		@Override
		public final void beforeTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {
			
		}

		@Override
		public final void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

}
