/*
 * Updates the checkout dialog when its checkbox toggles. Checking it makes the dialog
 * non-cancelable, tints the top drawable green, shows a toast near the top of the screen and sends
 * an analytics event. Unchecking restores cancelability and clears the tint. In both cases the
 * tendered text is recoloured, and it is struck through only when the amount is short and the box
 * is off.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;

final class CheckboxChangeListener implements CompoundButton.OnCheckedChangeListener
{
	private CheckoutDialogFragment fragment;
	
	CheckboxChangeListener(CheckoutDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Index 1 is the top drawable, from the left, top, right, bottom order. It must be
		// present, or the setColorFilter calls throw.
		Drawable[] d = buttonView.getCompoundDrawables();
		Toast toast;
		
		if (isChecked)
		{
			fragment.setCancelable(false);
			d[1].setColorFilter(fragment.getResources().getColor(R.color.dradetro_green), android.graphics.PorterDuff.Mode.MULTIPLY);
			toast = Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.partial_enabled), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();

            ((App)fragment.getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER)
                    .send(new HitBuilders.EventBuilder()
                            .setCategory(fragment.getResources().getString(R.string.GAV_Checkout))
                            .setAction(fragment.getResources().getString(R.string.GAV_Checkout_Split_Enabled))
                            .setLabel(fragment.getResources().getString(R.string.GAV_Checkout_Split))
                            .build());
		}
		else
		{
			fragment.setCancelable(true);
			d[1].setColorFilter(null);
		}

		// compareTo >= 0 means the tendered amount covers the total. For example, 20.00 against
		// 18.50 gives green, unstruck text whatever the box state.
		if (fragment.amountTendered.compareTo(fragment.totalAmount) >= 0)
		{
			fragment.tenderedText.setTextColor(fragment.getResources().getColor(R.color.dradetro_green));
		}
		else
		{
			fragment.tenderedText.setTextColor(fragment.getResources().getColor(R.color.white));

			// A short amount with the box unchecked is struck through, and the return skips the
			// flag clearing at the end.
			if (!isChecked)
			{
				fragment.tenderedText.setPaintFlags(fragment.tenderedText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				return;
			}
		}

		// Reached when the amount covers the total or the box is checked. For example, 10 tendered
		// against 18.50 with the box checked gives white text with any earlier strike-through
		// removed.
		fragment.tenderedText.setPaintFlags(fragment.tenderedText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
