/*
 * Clicks on this listener ask the sales report fragment to show its date picker, passing true.
 */
package app.ui;

import android.view.View;

final class ToggleClickListener2 implements View.OnClickListener {
	private SalesReportFragment controller;

	ToggleClickListener2(SalesReportFragment controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		controller.showDatePicker(Boolean.valueOf(true));
	}

}
