package app.ui;

import android.support.v7.widget.ListPopupWindow;

/**
 * Wraps a ListPopupWindow as a Runnable. run() simply calls its clearListSelection().
 */
public final class CallbackRunner implements Runnable {

	private ListPopupWindow callback;
	
	private CallbackRunner(ListPopupWindow callback) {
		this.callback=callback;
	}

	public CallbackRunner(ListPopupWindow vCall, byte unused) {
		this(vCall);
	}
	
	
	@Override
	public final void run() {
		callback.clearListSelection();
	}

}
