/*
 * Finishes the remove animation of one item holder. It resets the view's alpha and translation,
 * calls ˋ on the owner's ʽ when that is set, and drops the holder from the owner's pending
 * removals. Once the owner has no running animations, it reports all animations finished.
 */
package app.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Resets the animated view and reports the holder's animation as finished.
final class ItemRemoveAnimListener extends ItemAnimator.AnimatorListenerBase {

    private ItemAnimator.ItemHolderInfo holder;
    private ViewPropertyAnimatorCompat animator;
    private View itemView;
    private ItemAnimator owner;

    ItemRemoveAnimListener(ItemAnimator r, ItemAnimator.ItemHolderInfo h, ViewPropertyAnimatorCompat vp, View v){
        owner = r;
        holder = h;
        animator = vp;
        itemView = v;
    }

    @Override
    public final void onAnimationStart(View v){

    }

    @Override
    public final void onAnimationEnd(View v){
        // Detaching the listener keeps a reused animator from calling back into this finished
        // removal.
        animator.setListener(null);
        ViewCompat.setAlpha(itemView, 1);
        ViewCompat.setTranslationX(itemView, 0);
        ViewCompat.setTranslationY(itemView, 0);
        RecyclerView.u2cb baseAnimator = owner;
        RecyclerView.aUx viewHolder = holder.viewHolder;
        if (baseAnimator.ʽ != null) {
            baseAnimator.ʽ.ˋ(viewHolder);
        }
        owner.mPendingRemovals.remove(holder.viewHolder);
        if (!owner.hasRunningAnimations()){
            owner.dispatchAnimationsFinished();
        }
    }
}
