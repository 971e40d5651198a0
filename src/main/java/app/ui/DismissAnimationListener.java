/*
 * Runs once a swiped row has finished sliding out. It records the row and its list position as a
 * pending dismissal, then shrinks the row's height over the panel's animation duration. Two
 * listeners on that height animation handle the per-frame height updates and the removal of the
 * batch.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class DismissAnimationListener extends AnimatorListenerAdapter {
	private ExpandablePanel touchListener;
	private View view;
	private int position;
	
	DismissAnimationListener(ExpandablePanel touchListener,View view,int position) {
		this.touchListener=touchListener;
		this.view=view;
		this.position=position;
		
	}
	
	 @Override public final void onAnimationEnd(Animator animation) {
         // Collapse the dismissed row and record it as pending removal.

         final ViewGroup.LayoutParams lp = view.getLayoutParams();
         // Read before the height animation starts changing the layout, so the animation begins
         // from the row's full height.
         final int originalHeight = view.getHeight();

         ValueAnimator heightAnimator = ValueAnimator.ofInt(originalHeight, 1)
                 .setDuration(touchListener.animationDuration);

         heightAnimator.addListener(new BatchRemoveListener(touchListener,originalHeight));
         heightAnimator.addUpdateListener(new HeightAnimatorListener(touchListener,lp,view));
         touchListener.pendingDismissals.add(touchListener.new PendingDismiss(position,view));
         heightAnimator.start();
     }

}
