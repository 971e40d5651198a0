package app.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Swipe-to-dismiss touch listener for a ListView. A row dragged past half the list width, or flung
 * horizontally within the fling velocity range, slides out. The row is then reported through
 * ItemSelectionCallback.
 */
public final class ExpandablePanel implements View.OnTouchListener {

	
	private final int touchSlop;
	/**
	 * The minimum velocity for a fling event, to allow an item dismissal
	 */
	private final int minFlingVelocity;
	/**
	 * The maximum velocity for a fling event, to allow an item dismissal
	 */
	private final int maxFlingVelocity;
	final long animationDuration; // duration of the swipe and collapse animations
	final ListView listView; // listview reference
	/**
	 * The position of the clicked item
	 */
	private int downPosition;
	private View downView; // The clicked row
	private boolean swiping; // if swiping horizontally
	private VelocityTracker velocityTracker;
	private float downX; // The X position of the click
	private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero
	boolean scrolling;
	final ArrayList<PendingDismiss> pendingDismissals = new ArrayList<PendingDismiss>();
	int dismissCount = 0;
	final ItemSelectionCallback callbacks;
	/**
	 * Receives the positions of the items that have been swiped away and
	 * should be removed from the adapter.
	 */
	public interface ItemSelectionCallback {

		void onDismiss(int[] positions);

	}
	public ExpandablePanel(ListView listView,
			final ItemSelectionCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationDuration = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callbacks = callback;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// The width is unknown until layout. It keeps being reread while below 2, so the
		// placeholder 1 is replaced once the list is measured.
		if (viewWidth < 2) {
			viewWidth = listView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			// No swipe starts while the list is being touch-scrolled.
			if (scrolling)
				return false;

			// Find the child view that was touched (perform a hit test)
			Rect rect = new Rect();

			int childCount = listView.getChildCount();
			int[] listViewCoordinates = new int[2];
			listView.getLocationOnScreen(listViewCoordinates);
			// Raw screen coordinates minus the list's screen origin give list-local coordinates
			// matching the children's hit rects.
			int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
			int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
			View child;
			for (int i = 0; i < childCount; i++) {
				child = listView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					downView = child;
					break;
				}
			}

			if (downView != null) {

				downX = motionEvent.getRawX();
				downPosition = listView.getPositionForView(downView);

				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(motionEvent);
			}
			// The down event is forwarded so the view still handles it, then consumed.
			view.onTouchEvent(motionEvent);
			return true; // Consume touch events
		}

		case MotionEvent.ACTION_UP: {

			if (velocityTracker == null) {
				break;
			}

			float deltaX = motionEvent.getRawX() - downX;
			velocityTracker.addMovement(motionEvent);
			// A unit of 1000 gives pixels per second, the same unit as the ViewConfiguration fling
			// limits.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = Math.abs(velocityTracker.getXVelocity());
			float velocityY = Math.abs(velocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			// Distance wins over speed. On a 720px list a 361px drag dismisses whatever the
			// velocity. Otherwise a fling must be in range and more horizontal than vertical.
			if (Math.abs(deltaX) > viewWidth / 2) {
				dismiss = true;
				dismissRight = deltaX > 0;
			} else if (minFlingVelocity <= velocityX
					&& velocityX <= maxFlingVelocity && velocityY < velocityX) {

				dismiss = true;
				dismissRight = velocityTracker.getXVelocity() > 0;
			}
			if (dismiss) {

				// Copies are taken because the fields are cleared below, before the animation
				// ends.
				final View downViewFinal = downView;
				final int downPositionFinal = downPosition;
				++dismissCount;

				downView
						.animate()
						.translationX(dismissRight ? viewWidth : -viewWidth)
						.alpha(0)
						.setDuration(animationDuration)
						.setListener(
								new DismissAnimationListener(this,
										downViewFinal, downPositionFinal));
			} else {
				// Not dismissed: the row slides back and returns to full opacity.
				downView.animate().translationX(0).alpha(1)
						.setDuration(animationDuration).setListener(null);
			}
			resetGesture();
			break;
		}

		case MotionEvent.ACTION_CANCEL: {

			if (velocityTracker == null) {
				break;
			}

			// The gesture was taken away: the row slides back and returns to full opacity.
			downView.animate().translationX(0).alpha(1)
					.setDuration(animationDuration).setListener(null);
			resetGesture();
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			if (velocityTracker == null || scrolling) {
				break;
			}

			velocityTracker.addMovement(motionEvent);
			float deltaX = motionEvent.getRawX() - downX;
			// Only movement past the touch slop counts as a swipe. The list is then stopped from
			// intercepting and sent a cancel so its press highlight clears.
			if (Math.abs(deltaX) > touchSlop) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);

				// Cancel ListView's touch (un-highlighting the item)
				MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
				cancelEvent
						.setAction(MotionEvent.ACTION_CANCEL
								| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}

			if (swiping) {
				downView.setTranslationX(deltaX);
				downView.setAlpha(Math.max(0f,
						Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
				return true;
			}
			break;
		}
		}
		return false;

	}

/** 
 * Holds the info about an item about to be removed either by animation 
 * or by the result of a fling
 * */
	final class PendingDismiss implements Comparable {
		private ExpandablePanel owner;
		public PendingDismiss(int position, View view) {
			this.owner = ExpandablePanel.this;
			this.position = position;
			this.view = view;
		}
		public int position;
		public View view;

		@Override
		public final int compareTo(Object arg0) {

			// Reversed order: higher positions sort first, e.g. positions 3 and 7 sort as 7, 3.
			return ((PendingDismiss)arg0).position - position;
		}

	}

	/** Gesture state is reset so the next down starts fresh. */
	private void resetGesture() {
		velocityTracker.recycle();
		velocityTracker = null;
		downX = 0;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}
}
