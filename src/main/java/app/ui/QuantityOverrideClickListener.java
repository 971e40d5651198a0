package app.ui;

import android.app.DialogFragment;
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
    // Swipes are held off for this click and let through again at the end of it.
    this.owner.fragment.touchHandler.scrolling = true;
    RegisterActivity.finishActionMode();
    // Same condition as price override, without the dataFlag check; a non-numeric total makes
    // parseDouble throw.
    if ((this.owner.fragment.orderId != null) && (this.owner.fragment.orderId.length() > 0) && (!"0".equals(this.owner.fragment.orderId)) && (this.owner.fragment.orderOpen) && (Double.parseDouble(this.owner.fragment.totalTotal) >= 0.0D))
    {
      Bundle bundle = new Bundle();
      bundle.putLong("orderItemId", this.orderItemId);
      bundle.putString("orderItemQuantity", this.orderItemQuantity);
      bundle.putBoolean("isQty", true);
      QuantityDialogFragment newFragment = QuantityDialogFragment.newInstance();
      newFragment.setArguments(bundle);
      newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
      newFragment.show(this.owner.fragment.getFragmentManager(), "dialog");
    }
    this.owner.fragment.touchHandler.scrolling = false;
  }
}
