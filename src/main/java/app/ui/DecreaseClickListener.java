/*
 * Lowers the discount dialog's seek bar by one step per click, stopping at zero.
 */
package app.ui;

import android.view.View;

final class DecreaseClickListener implements View.OnClickListener
{
	private DiscountPickerDialog dialog;

	DecreaseClickListener (DiscountPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick (View view) {
		String LOG_TAG = dialog.screenName;
		int i = dialog.seekBar.getProgress();
		if (i > 0)
		{
			int j = i - 1;
			// Setting the progress fires the dialog's onProgressChanged, which refreshes the label
			// and the discount.
			dialog.seekBar.setProgress(j);
		}
	}
}
