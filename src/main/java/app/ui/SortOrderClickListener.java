package app.ui;

import android.view.View;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

/**
 * Apply in the discount picker: an item discount is saved on that order item, an order discount
 * becomes the register's discount rate and is saved on every item of the current order. The
 * order panel then reloads its items and totals, and the dialog closes.
 */
final class SortOrderClickListener implements View.OnClickListener {
	private DiscountPickerDialog dialog;

	SortOrderClickListener(DiscountPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		ListDialogFragment orderFragment = (ListDialogFragment) dialog.getActivity().getFragmentManager()
				.findFragmentById(R.id.fragorderitems);
		if (orderFragment != null) {
			if (DiscountPickerDialog.itemDiscount) {
				orderFragment.saveItemDiscount(orderFragment.orderId,
						String.valueOf(DiscountPickerDialog.orderItemId), DiscountPickerDialog.discount.toString());
			} else {
				RegisterActivity.discountRate = DiscountPickerDialog.discount;
				orderFragment.saveOrderRates(orderFragment.orderId);
			}
			orderFragment.reloadLoader(0);
		}
		dialog.dismiss();
	}
}
