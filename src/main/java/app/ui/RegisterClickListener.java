/*
 * On click, passes RegisterActivity.diagnosticsOut to recordScan on the static
 * RegisterActivity.instance, so that activity must already exist.
 */
package app.ui;

import android.view.View;

import au.com.dradetro.android.espresso.RegisterActivity;

final class RegisterClickListener implements View.OnClickListener {
	private AboutDialog dialog;

	RegisterClickListener(AboutDialog alertDialog) {
		this.dialog = alertDialog;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		RegisterActivity.instance.recordScan(RegisterActivity.diagnosticsOut);
	}
}
