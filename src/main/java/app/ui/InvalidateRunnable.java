/*
 * Calls invalidate on the held ImageZoomView when run, so a redraw can be queued as a posted task.
 */
package app.ui;

final class InvalidateRunnable implements Runnable {
	private ImageZoomView view;

	InvalidateRunnable (ImageZoomView view) {
		this.view = view;
	}

	@Override
	public final void run ()
	{
		view.invalidate();
	}
}
