package app.ui;

import android.view.View;

/**
 * Closes the menu category editor without saving; the caller receives RESULT_CANCELED.
 */
final class CancelClickListener5 implements View.OnClickListener {
	private DepartmentDetailActivity2 activity;

	CancelClickListener5(DepartmentDetailActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
