/*
 * Closes the unit-of-measure detail screen, without saving anything, when the cancel view is
 * clicked.
 */
package app.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener{
	private UnitOfMeasureDetailActivity activity;
	CancelClickListener(final UnitOfMeasureDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(final View cancelContainer){
		activity.finish();
	}

}
