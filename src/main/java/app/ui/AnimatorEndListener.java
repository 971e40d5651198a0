/*
 * Resets a view whose move animation has ended and reports the end to the owning ItemAnimator. It
 * clears the animator's listener and restores the view's alpha and translation. It then passes the
 * holder's view holder to the owner's ʽ when that is set, removes the holder from moveAnimations,
 * and calls ˏ when ˋ() returns false.
 */
package app.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class AnimatorEndListener extends ItemAnimator.AnimatorListenerBase
{
	private ItemAnimator owner;
	private ViewPropertyAnimatorCompat animator;
	private ItemAnimator.MoveInfo holder;
	
	AnimatorEndListener(ItemAnimator owner, ItemAnimator.MoveInfo holder, ViewPropertyAnimatorCompat animator)
	{
		this.owner = owner;
		this.holder = holder;
		this.animator = animator;
	}
	
	@Override
	public final void onAnimationStart(View v)
	{
	}

	@Override
	public final void onAnimationEnd(View v)
	{
		// Detached first, so this listener no longer fires for later runs of the same animator.
		animator.setListener(null);
		// Alpha 1 and zero translation leave the view fully opaque at its laid-out position,
		// whatever state the animation stopped in.
		ViewCompat.setAlpha(v, 1);
		ViewCompat.setTranslationX(v, 0);
		ViewCompat.setTranslationY(v, 0);
		RecyclerView.u2cb baseAnimator = owner;
		RecyclerView.aUx viewHolder = holder.viewHolder;
		if (baseAnimator.ʽ != null)
		{
			baseAnimator.ʽ.ˋ(viewHolder);
		}
		owner.moveAnimations.remove(holder.viewHolder);
		// signal the end once no animation is left running
		if (!owner.ˋ())
		{
			owner.ˏ();
		}
	}
}
