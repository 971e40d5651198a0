/*
 * Closes the AboutDialog passed to the constructor whenever the view this listener is attached to
 * is clicked.
 */
package app.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	private AboutDialog dialog;

	DismissClickListener(AboutDialog alertDialog) {
		this.dialog = alertDialog;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		dialog.dismiss();

	}
}
