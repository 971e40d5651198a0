package app.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Animator listener class for animating removal of an item.
 *
 */
final class RemoveAnimatorListener extends ItemAnimator.AnimatorListenerBase {

    /*
     * The owner.
     */
    private ItemAnimator owner;

    /*
     * The view holder associated with the animation.
     */
    private RecyclerView.ViewHolder viewHolder;

    /*
     * The animator for this view.
     */
    private ViewPropertyAnimatorCompat animator;

    RemoveAnimatorListener(ItemAnimator owner, RecyclerView.ViewHolder viewHolder, ViewPropertyAnimatorCompat animator) {
        super();
        this.owner = owner;
        this.viewHolder = viewHolder;
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(View view) {
        // do nothing
    }

    /**
     * The listener is cleared first so later use of this animator does not call back here. Alpha
     * goes back to 1 so a recycled view is visible.
     */
    @Override
    public void onAnimationEnd(View view) {
		/*
         * Remove the animation listener.
		 */
        this.animator.setListener(null);

        /* Reset the alpha. */
        ViewCompat.setAlpha(view, 1);

        /* Notify the animator's listener that the removal has finished. */
        if (this.owner.mListener != null) {
            // Called only when the owner has a listener set.
            this.owner.mListener.ˊ(this.viewHolder);
        }

        /*
         * Remove the ViewHolder from the list of running removals.
         */
        this.owner.removeAnimations.remove(this.viewHolder);

        /* Check if animations are still running. */
        if (!this.owner.isRunning()) {

            /* Dispatch that all animations have finished. */
            this.owner.dispatchAnimationsFinished();
        }
    }

}
