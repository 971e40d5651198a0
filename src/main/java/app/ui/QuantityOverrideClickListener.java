package app.ui;

import android.os.Bundle;
import android.view.View;

import au.com.dradetro.android.espresso.RegisterActivity;

/**
 * Opens the same price override dialog as the price listener, but with isQty true.
 */
final class QuantityOverrideClickListener implements View.OnClickListener
{
  private long orderItemId;
  private String orderItemQuantity;
  private OrderItemViewBinder owner;

  QuantityOverrideClickListener(OrderItemViewBinder owner, long orderItemId, String orderItemQuantity)
  {
    this.owner = owner; this.orderItemId = orderItemId; this.orderItemQuantity = orderItemQuantity;
  }

  @Override
  public final void onClick(View view) {
    // busy is raised for this click and lowered at the end of it.
    this.owner.checkout.row.busy = true;
    RegisterActivity.finishActionMode();
    // Same condition as price override, without the dataFlag check; a non-numeric price makes
    // parseDouble throw.
    if ((this.owner.checkout.quantity != null) && (this.owner.checkout.quantity.length() > 0) && (this.owner.checkout.quantity != "0") && (this.owner.checkout.taxable) && (Double.parseDouble(this.owner.checkout.price) >= 0.0D))
    {
      Bundle bundle = new Bundle();
      bundle.putLong("orderItemId", this.orderItemId);
      bundle.putString("orderItemQuantity", this.orderItemQuantity);
      bundle.putBoolean("isQty", true);
      PriceOverrideDialog newFragment = PriceOverrideDialog.newInstance();
      newFragment.setArguments(bundle);
      newFragment.setStyle(1, 0);
      newFragment.show(this.owner.checkout.getFragmentManager(), "dialog");
    }
    this.owner.checkout.row.busy = false;
  }
}
