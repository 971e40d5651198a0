package app.ui;

import android.os.Bundle;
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
    // busy is raised for this click and lowered at the end of it.
    this.owner.checkout.row.busy = true;
    RegisterActivity.finishActionMode();
    // With dataFlag off, a toast asks for price override to be enabled in settings.
    if (RegisterActivity.dataFlag) {
      // Needs a non-empty quantity, a taxable checkout and a price of zero or more; a non-numeric
      // price makes parseDouble throw.
      if ((this.owner.checkout.quantity != null) && (this.owner.checkout.quantity.length() > 0) && (this.owner.checkout.quantity != "0") && (this.owner.checkout.taxable) && (Double.parseDouble(this.owner.checkout.price) >= 0.0D))
      {
        Bundle bundle = new Bundle();
        bundle.putLong("orderItemId", this.orderItemId);
        bundle.putString("orderItemQuantity", this.orderItemQuantity);
        bundle.putBoolean("isQty", false);
        PriceOverrideDialog newFragment = PriceOverrideDialog.newInstance();
        newFragment.setArguments(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE; theme 0 keeps the default.
        newFragment.setStyle(1, 0);
        newFragment.show(this.owner.checkout.getFragmentManager(), "dialog");
      }
    } else {
      Toast toast = Toast.makeText(this.owner.checkout.getActivity(),
              owner.checkout.getResources()
                      .getString(R.string.enable_price_override_in_settings),
              Toast.LENGTH_SHORT);
      // 49 is Gravity.TOP | CENTER_HORIZONTAL, placing the toast top-centre.
      toast.setGravity(49, 0, 0);
      toast.show();
    }
    this.owner.checkout.row.busy = false;
  }
}
