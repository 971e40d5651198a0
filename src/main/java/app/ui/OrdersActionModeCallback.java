/*
 * Drives the order list's contextual action bar. It builds the menu, adds an always-shown export
 * item only when the activity allows export, and handles export and new-order clicks. Ending the
 * action mode also finishes the activity.
 */
package app.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

final class OrdersActionModeCallback implements ActionMode.Callback {
	private OrderListActivity owner;
	
	OrdersActionModeCallback(OrderListActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onCreateActionMode(
			@SuppressWarnings("hiding") ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.orderslist, menu);
		// Removing the export item first means it appears only through the allowExport branch, and
		// never twice; removeItem does nothing when the id is absent.
		menu.removeItem(R.id.orders_export);

		if (owner.allowExport) {
			menu.add(0, R.id.orders_export, 1,
					R.string.action_export);

			MenuItem menuItem = menu.findItem(R.id.orders_export);

			menuItem.setIcon(R.drawable.ic_action_share);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}


	@Override
	public final boolean onPrepareActionMode(
			@SuppressWarnings("hiding") ActionMode mode, Menu menu) {
		// Returning false reports that the menu built on creation is left unchanged.
		return false;
	}

	@Override
	public final boolean onActionItemClicked(
			@SuppressWarnings("hiding") ActionMode mode, MenuItem item) {

		switch (item.getItemId()) {
		case R.id.orders_export:
			OrderListActivity.exportOrders(owner);
			return true;
		case R.id.order_new:

			// The new order is created in the register screen's order-items fragment. If no
			// register instance exists, nothing is created and this activity stays open.
			RegisterActivity a = RegisterActivity.instance;
			if (a != null) {

				ListDialogFragment frag = (ListDialogFragment) a
						.getFragmentManager().findFragmentById(
								R.id.fragorderitems);
				if (frag != null) {

					frag.createNewOrder();

				}

				owner.finish();
			}

			return true;
		default:
			return false;
		}
	}

	@Override
	public final void onDestroyActionMode(
			@SuppressWarnings("hiding") ActionMode mode) {
		owner.finish();

	}

}
