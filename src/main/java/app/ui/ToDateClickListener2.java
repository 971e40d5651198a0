package app.ui;

import android.view.View;

final class ToDateClickListener2 implements View.OnClickListener {
	private SalesReportFragment controller;

	ToDateClickListener2(SalesReportFragment controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		// Opens the picker for the end of the range.
		controller.showDatePicker(Boolean.valueOf(false));
	}
}
