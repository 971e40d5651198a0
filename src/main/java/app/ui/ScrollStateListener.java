package app.ui;

import android.widget.AbsListView;

/**
 * The OnScrollListener of the ListView. We will use this to ensure that 
 * touches on the list registered as a scroll, rather than attempting to fling
 * to dismiss at the same time.
 * 
 *
 */
public final class ScrollStateListener implements AbsListView.OnScrollListener {
	private ExpandablePanel swipeListener;

	public ScrollStateListener(ExpandablePanel swipeListener) {
		this.swipeListener = swipeListener;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// not useful here

	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fling and idle states both clear the flag. New swipes are therefore blocked only while a
		// finger is driving the scroll.
		swipeListener.scrolling = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL); // if touch 
														// scrolling, then       
																// true
	}
}
