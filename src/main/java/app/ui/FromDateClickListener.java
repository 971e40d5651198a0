/*
 * Opens the shift listing's date-time picker in start mode when the start date field is tapped, so
 * the range start is edited.
 */
package app.ui;

import android.view.View;

/**
 * Click handler for the start date field
 *
 */
final class FromDateClickListener implements View.OnClickListener {
		private ShiftListingFragment shiftListingFragment;

		FromDateClickListener(ShiftListingFragment shiftListingFragment) {
			this.shiftListingFragment = shiftListingFragment;
		}
		@Override
		public final void onClick(View v) {
			shiftListingFragment.showDateTimePicker(true);
		}
}
