/*
 * Listens to one holder's fade animation on behalf of ItemAnimator. A cancel puts the view back at
 * full opacity. The end detaches this listener, makes the holder recyclable again, drops it from
 * the owner's fadeAnimations and, once the owner reports nothing running, calls
 * dispatchFinishedWhenDone.
 */
package app.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class FadeAnimatorListener extends ItemAnimator.AnimatorListenerBase {
	private RecyclerView.ViewHolder holder;
	private ViewPropertyAnimatorCompat animator;
	private ItemAnimator adapter;

	FadeAnimatorListener(ItemAnimator animator, RecyclerView.ViewHolder viewHolder, ViewPropertyAnimatorCompat anim) {
		super((byte) 0);
		adapter = animator;
		holder = viewHolder;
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
		// Alpha 1 is fully opaque, so a fade cut short does not leave the view partly see-through.
		ViewCompat.setAlpha(view, 1.0f);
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
		adapter.fadeAnimations.remove(holder);
		ItemAnimator owner = adapter;
		if (!owner.isRunning()) {
			owner.dispatchFinishedWhenDone();
		}
	}

}
