/*
 * Dismisses the discount picker dialog when the attached button is clicked.
 */
package app.ui;

import android.view.View;

final class DismissClickListener2 implements View.OnClickListener
{
	private DiscountPickerDialog dialog;

	DismissClickListener2 (DiscountPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick (View view)
	{
		this.dialog.dismiss();
	}
}
