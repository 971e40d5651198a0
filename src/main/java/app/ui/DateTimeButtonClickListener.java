package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import java.util.Calendar;

/**
 * The picker's OK button: hands the chosen date and time to the target fragment as "unixTime"
 * (milliseconds), with a positive result code, under the request code the fragment set, then
 * closes the dialog.
 */
final class DateTimeButtonClickListener implements View.OnClickListener {
	private DateTimePickerDialog dialog;

	DateTimeButtonClickListener(DateTimePickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		Calendar picked = Calendar.getInstance();
		picked.set(dialog.datePicker.getYear(), dialog.datePicker.getMonth(), dialog.datePicker.getDayOfMonth(),
				dialog.timePicker.getCurrentHour(), dialog.timePicker.getCurrentMinute(), 0);
		picked.set(Calendar.MILLISECOND, 0);
		Intent data = new Intent();
		data.putExtra("unixTime", picked.getTimeInMillis());
		Fragment target = dialog.getTargetFragment();
		if (target != null) {
			target.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_FIRST_USER, data);
		}
		dialog.dismiss();
	}
}
