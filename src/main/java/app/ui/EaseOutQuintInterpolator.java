/*
 * Maps animation progress through (t − 1)^5 + 1: 0 stays 0, 1 stays 1 and 0.5 becomes 0.96875.
 */
package app.ui;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {

	public EaseOutQuintInterpolator() {
		super();
	}

	@Override
	public float getInterpolation(float f) {
		return (f - 1F) * (f - 1F) * (f - 1F) * (f - 1F) * (f - 1F) + 1.0F;
	}
}
