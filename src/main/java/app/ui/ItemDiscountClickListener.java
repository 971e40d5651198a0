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
    // Swipes are held off for this click and let through again at the end of it.
    this.owner.fragment.touchHandler.scrolling = true;
    RegisterActivity.finishActionMode();
    // Same condition as price override, without the dataFlag check; a non-numeric total makes
    // parseDouble throw.
    if ((this.owner.fragment.orderId != null) && (this.owner.fragment.orderId.length() > 0) && (!"0".equals(this.owner.fragment.orderId)) && (this.owner.fragment.orderOpen) && (Double.parseDouble(this.owner.fragment.totalTotal) >= 0.0D))
    {
      Bundle bundle = new Bundle();
      bundle.putLong("orderItemId", this.orderItemId);
      bundle.putString("defaultDiscount", this.defaultDiscount);
      bundle.putBoolean("isItemDiscount", true);
      DiscountPickerDialog newFragment = DiscountPickerDialog.newInstance();
      newFragment.setArguments(bundle);
      newFragment.show(this.owner.fragment.getFragmentManager(), "dialog");
    }
    this.owner.fragment.touchHandler.scrolling = false;
  }
}
