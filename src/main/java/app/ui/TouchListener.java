package app.ui;

import android.view.MotionEvent;

/**
 * Callback for touch events on a control; the result goes back to the caller.
 */
public interface TouchListener
{
	/**
	 * Notifies about the touch on the control.
	 * @param event The event
	 */
	boolean onTouch(MotionEvent event);
}
