/*
 * Runs one inventory load on the calling thread and turns the outcome into a PurchaseResult: code
 * 0 on success, the exception's own result for ServiceException, or code 6 when the helper throws
 * IllegalStateException. It then clears the helper's current-operation name and busy flag. Unless
 * the helper was disposed or no listener is set, it posts an InventoryRefreshTask2 carrying the
 * result and inventory to the handler.
 */
package app.ui;

import android.os.Handler;

import java.util.List;

final class InventoryRefreshTask implements Runnable {
	private BillingHelper inventory;
	private boolean forceRefresh;
	private List items;
	final BillingHelper.BillingContext listener;
	private Handler handler;

	InventoryRefreshTask(BillingHelper inventory,
			BillingHelper.BillingContext listener, Handler handler) {
		this.inventory = inventory;
		this.forceRefresh = true;
		this.items = null;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public final void run() {
		PurchaseResult result = new PurchaseResult(
				0,
				"Inventory refresh successful.");
		Inventory inv = null;
		try {
			inv = inventory.loadInventory(forceRefresh);
		} catch (ServiceException ex) {
			result = ex.error;
		} catch (IllegalStateException ise) {
			result = new PurchaseResult(
					6,
					"Helper is not setup.");
		}

		// Mark the running operation as finished
		String finishedOperation = inventory.currentOperation;
		inventory.currentOperation = "";
		inventory.operationInProgress = false;
		if (!inventory.disposed && listener != null) {

			InventoryRefreshTask2 refresher = new InventoryRefreshTask2(this,
					result, inv);
			handler.post(refresher);
		}
	}

}
