package app.ui;

import android.os.Bundle;
import android.view.View;

import au.com.dradetro.android.espresso.RegisterActivity;

/**
 * Opens the discount picker for one order item with its default discount and isItemDiscount true.
 */
final class ItemDiscountClickListener implements View.OnClickListener
{
  private String defaultDiscount;
  private long orderItemId;
  private OrderItemViewBinder owner;

  ItemDiscountClickListener(OrderItemViewBinder owner, long orderItemId, String defaultDiscount)
  {
    this.owner = owner;
    this.orderItemId = orderItemId;
    this.defaultDiscount = defaultDiscount;
  }

  @Override
  public final void onClick(View view)
  {
    // busy is raised for this click and lowered at the end of it.
    this.owner.checkout.row.busy = true;
    RegisterActivity.finishActionMode();
    // Same condition as price override, without the dataFlag check; a non-numeric price makes
    // parseDouble throw.
    if ((this.owner.checkout.quantity != null) && (this.owner.checkout.quantity.length() > 0) && (this.owner.checkout.quantity != "0") && (this.owner.checkout.taxable) && (Double.parseDouble(this.owner.checkout.price) >= 0.0D))
    {
      Bundle bundle = new Bundle();
      bundle.putLong("orderItemId", this.orderItemId);
      bundle.putString("defaultDiscount", this.defaultDiscount);
      bundle.putBoolean("isItemDiscount", true);
      DiscountPickerDialog newFragment = DiscountPickerDialog.newInstance();
      newFragment.setArguments(bundle);
      newFragment.show(this.owner.checkout.getFragmentManager(), "dialog");
    }
    this.owner.checkout.row.busy = false;
  }
}
