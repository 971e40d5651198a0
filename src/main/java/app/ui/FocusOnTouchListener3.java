/*
 * Touch listener that gives focus to a touch-focusable view that does not already have it.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Focus on touch event
 */
final class FocusOnTouchListener3 implements View.OnTouchListener
{
	private HostActivity owner;

	FocusOnTouchListener3(HostActivity owner)
	{
		this.owner = owner;
	}

	public final boolean onTouch(View v, MotionEvent event)
	{
		if (v.isFocusableInTouchMode())
		{
			if (!v.isFocused())
			{
				v.requestFocus();
			}
		}

		// Returning false leaves the touch unconsumed, so the view's normal touch handling still
		// runs.
		return false;
	}
}
