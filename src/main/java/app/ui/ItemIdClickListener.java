/*
 * Dialog button handler that removes the order with the id it was built with from the owning order
 * list, whichever button is clicked.
 */
package app.ui;

import android.content.DialogInterface;

final  class ItemIdClickListener implements DialogInterface.OnClickListener {
	private OrderListActivity owner;
	private long itemId;
	
	ItemIdClickListener(OrderListActivity owner,long itemId) {
		this.owner = owner;
		this.itemId = itemId;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		OrderListActivity.removeOrder(owner, itemId);
	}

}
