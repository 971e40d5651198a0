package app.ui;

import android.os.IBinder;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;

public final class ViewAttachRunnable implements Runnable {
	
	private ListPopupWindow callback;

	public ViewAttachRunnable(ListPopupWindow callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		final View anchorView = callback.getAnchorView();
		
		// show runs only when the anchor view has a window token; otherwise nothing happens.
		if (anchorView != null) {
			final IBinder windowToken = anchorView.getWindowToken();
			if (windowToken != null) {
				callback.show();
				return;
			}
		}
	}
}
