/*
 * Rebuilds the static search pattern after every edit and reloads the order list.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	private OrderListActivity orderActivity;

	SearchTextWatcher(OrderListActivity orderActivity) {
		this.orderActivity = orderActivity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Prefix match: "12" becomes "12%", and empty text becomes "%", which matches every row.
		OrderListActivity.searchPattern = s.length() > 0 ? s.toString() + "%" : "%";
		orderActivity.reloadOrders();
	}
}
