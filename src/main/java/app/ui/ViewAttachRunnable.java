package app.ui;

import android.os.IBinder;
import android.view.View;

public final class ViewAttachRunnable implements Runnable {
	
	private Callbacks callback;

	public ViewAttachRunnable(Callbacks callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		final View anchorView = callback.getAnchorView();
		
		// onAttached runs only when the anchor view has a window token; otherwise nothing happens.
		if (anchorView != null) {
			final IBinder windowToken = anchorView.getWindowToken();
			if (windowToken != null) {
				callback.onAttached();
				return;
			}
		}
	}
}
