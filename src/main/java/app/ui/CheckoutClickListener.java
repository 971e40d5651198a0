/*
 * On click, opens InventoryTransactionActivity with the owner's description, product id, cost and
 * balance as extras, and starts it for a result with request code 4.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.App;

final class CheckoutClickListener implements View.OnClickListener
{
	private HostActivity owner;
	
	CheckoutClickListener(HostActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View view)
	{
		Intent i = new Intent(App.context, InventoryTransactionActivity.class);
		i.putExtra("desc", owner.descriptionField.getText().toString());
		i.putExtra("id", owner.productId);
		i.putExtra("cost", owner.costField.getText().toString());
		i.putExtra("balance", owner.balanceText);
		owner.startActivityForResult(i, 4);
	}
}
