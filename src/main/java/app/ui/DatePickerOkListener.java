/*
 * On OK, passes the picker's year, month and day to the hosting activity as a DateSetListener,
 * then dismisses the dialog.
 */
package app.ui;

import android.view.View;

import java.util.Calendar;

final class DatePickerOkListener implements View.OnClickListener
{
	private DatePickerDialogFragment dialog;
	
	DatePickerOkListener(DatePickerDialogFragment dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		String tag = DatePickerDialogFragment.TAG;
		Calendar c = dialog.di;
		if (dialog.datePicker != null)
		{
			// The host activity must implement DateSetListener, or this cast throws
			// ClassCastException. Without a picker, the dialog simply closes.
			dialog.dateSetListener = (DatePickerDialogFragment.DateSetListener) dialog.getActivity();
			dialog.dateSetListener.onDateSet(dialog.datePicker.getYear(),
				dialog.datePicker.getMonth(), dialog.datePicker.getDayOfMonth());
		}
		dialog.dismiss();
	}
}
