/*
 * Listens to one holder's move animation on behalf of ItemAnimator. A cancel zeroes the
 * translation on each axis that was moving. The end detaches this listener, makes the holder
 * recyclable again, drops it from the owner's translateAnimations and, when the owner is no longer
 * running, calls dispatchFinishedWhenDone.
 */
package app.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class TranslateAnimatorListener extends ItemAnimator.AnimatorListenerBase {
	private RecyclerView.ViewHolder holder;
	private int deltaY;
	private int deltaX;
	private ViewPropertyAnimatorCompat animator;
	private ItemAnimator adapter;

	/**
	 * i becomes deltaX and servicesItemAnimator becomes deltaY; only whether each is nonzero
	 * matters, in onAnimationCancel.
	 */
	TranslateAnimatorListener(ItemAnimator animator, RecyclerView.ViewHolder viewHolder, int i, int servicesItemAnimator,
			ViewPropertyAnimatorCompat anim) {
		super((byte) 0);
		adapter = animator;
		holder = viewHolder;
		this.deltaX = i;
		this.deltaY = servicesItemAnimator;
		this.animator = anim;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onAnimationStart(View view) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onAnimationCancel(View view) {
		// Only axes that moved are reset: with deltaX 0 and deltaY 40, only translationY goes back
		// to 0.
		if (deltaX != 0) {
			ViewCompat.setTranslationX(view, 0.0f);
		}
		if (deltaY != 0) {
			ViewCompat.setTranslationY(view, 0.0f);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onAnimationEnd(View view) {
		// The listener is cleared first so that it is not called again by a later animation on the
		// same animator.
		animator.setListener(null);
		RecyclerView.ItemAnimator itemAnimator = adapter;
		RecyclerView.ViewHolder viewHolder = holder;
		// Let the RecyclerView recycle the holder again once its animation is over
		if (itemAnimator.ʽ != null) {
			RecyclerView.ItemAnimator.if_ listener = itemAnimator.ʽ;
			viewHolder.setIsRecyclable(true);
			if (!RecyclerView.ViewHolder.ᐝ(viewHolder)) {
				RecyclerView.ˊ(listener.ˊ, viewHolder.itemView);
			}
		}
		adapter.translateAnimations.remove(holder);
		ItemAnimator owner = adapter;
		if (!owner.isRunning()) {
			owner.dispatchFinishedWhenDone();
		}
	}

}
