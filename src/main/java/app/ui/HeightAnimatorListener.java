/*
 * Drives a view's height from a ValueAnimator by writing each animated value into shared layout
 * params.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	private ExpandablePanel owner;
	private ViewGroup.LayoutParams layoutParams;
	private View target;
	
	HeightAnimatorListener(ExpandablePanel owner, ViewGroup.LayoutParams layoutParams, View target) {
		this.owner = owner;
		this.layoutParams = layoutParams;
		this.target = target;
	}
	
    // applies the animated height to the target view
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        // The cast requires an animator that produces Integer values, such as one built with
        // ofInt.
        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        // Reassigning the params is what makes the view lay out again at the new height.
        target.setLayoutParams(layoutParams);
    }
}
