package app.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

/**
 * Opens the price override dialog for one order item with isQty false.
 */
final class PriceOverrideClickListener implements View.OnClickListener
{
  private long orderItemId;
  private String orderItemQuantity;
  private OrderItemViewBinder owner;

  PriceOverrideClickListener(OrderItemViewBinder owner, long orderItemId, String orderItemQuantity)
  {
    this.owner = owner;
    this.orderItemId = orderItemId;
    this.orderItemQuantity = orderItemQuantity;
  }

  @Override
  public final void onClick(View view) {
    // Swipes are held off for this click and let through again at the end of it.
    this.owner.fragment.touchHandler.scrolling = true;
    RegisterActivity.finishActionMode();
    // With dataFlag off, a toast asks for price override to be enabled in settings.
    if (RegisterActivity.dataFlag) {
      // Needs a current order id other than "0", an open order and a total of zero or more; a non-numeric
      // total makes parseDouble throw.
      if ((this.owner.fragment.orderId != null) && (this.owner.fragment.orderId.length() > 0) && (!"0".equals(this.owner.fragment.orderId)) && (this.owner.fragment.orderOpen) && (Double.parseDouble(this.owner.fragment.totalTotal) >= 0.0D))
      {
        Bundle bundle = new Bundle();
        bundle.putLong("orderItemId", this.orderItemId);
        bundle.putString("orderItemQuantity", this.orderItemQuantity);
        bundle.putBoolean("isQty", false);
        QuantityDialogFragment newFragment = QuantityDialogFragment.newInstance();
        newFragment.setArguments(bundle);
        // Theme 0 keeps the default.
        newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        newFragment.show(this.owner.fragment.getFragmentManager(), "dialog");
      }
    } else {
      Toast toast = Toast.makeText(this.owner.fragment.getActivity(),
              owner.fragment.getResources()
                      .getString(R.string.enable_price_override_in_settings),
              Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
      toast.show();
    }
    this.owner.fragment.touchHandler.scrolling = false;
  }
}
