/*
 * Moves focus to a focusable view when it is touched and lacks focus, without consuming the touch.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener2 implements View.OnTouchListener {

	private MiscProductActivity host;
	
	FocusOnTouchListener2 (MiscProductActivity host) {
		this.host = host;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {

		// Skipping views that already have focus avoids re-requesting it on every touch event.
		if (view.isFocusableInTouchMode() && !view.isFocused()) {
			view.requestFocus();
		}

		return false;		//subsequent touch event handlers should still get it
	}
}
