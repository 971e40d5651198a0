/*
 * Opens the shift listing's date-time picker in end mode when the end date field is tapped, so the
 * range end is edited.
 */
package app.ui;

import android.view.View;

/**
 * Click handler for the end date field
 *
 */
final class ToDateClickListener implements View.OnClickListener {
		private ShiftListingFragment shiftListingFragment;

		ToDateClickListener(ShiftListingFragment shiftListingFragment) {
			this.shiftListingFragment = shiftListingFragment;
		}
		@Override
		public final void onClick(View v) {
			shiftListingFragment.showDateTimePicker(false);
		}
}
