/*
 * Dialog fragment that lets the user pick a date and, when wanted, a time, starting from a
 * timestamp and a range passed in its arguments. onCreate reads maxDate, minDate, isStartDate,
 * showTime and unixTime into fields and calendars. onCreateView must run after that, because it
 * sets the pickers from currentCalendar and applies one bound of the range. The confirm button is
 * handed to DateTimeButtonClickListener along with this fragment. The instance is retained across
 * configuration changes.
 */
package app.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import au.com.dradetro.android.espresso.R;

import java.util.Calendar;

public final class DateTimePickerDialog extends DialogFragment {
	/**
	 * Package-private so DateTimeButtonClickListener can read the picked values.
	 */
	TimePicker timePicker;
	Calendar targetCalendar;
	private Calendar currentCalendar;
	DatePicker datePicker;
	private Boolean showTime = true;
	private long maxDate;
	private long minDate;
	private Button dateTimeButton;
	static {
		new DisplayMetrics();
	}
    Boolean isStartDate;

	static DateTimePickerDialog newInstance() {
		DateTimePickerDialog f = new DateTimePickerDialog();
		// Untitled Holo dialog style, applied before the dialog is created.
		f.setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Dialog);
		return f;
	}
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        // Retained across rotation, so the fields read from the arguments stay with the same
        // instance.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        currentCalendar = Calendar.getInstance();
        targetCalendar = Calendar.getInstance();

        if (args != null) {
        	// If the keys are absent, maxDate falls back to now and minDate to 0.
        	maxDate = args.getLong("maxDate",currentCalendar.getTimeInMillis());
        	minDate = args.getLong("minDate",0);
        	isStartDate = args.getBoolean("isStartDate", true);
        	showTime = args.getBoolean("showTime", true);
            // With no unixTime, the picker starts at maxDate.
            currentCalendar.setTimeInMillis(args.getLong("unixTime",maxDate));
            // A start picker is compared against the range end, and an end picker against the
            // range start.
            if (isStartDate) {
                targetCalendar.setTimeInMillis(maxDate);
        	} else {
                targetCalendar.setTimeInMillis(minDate);
        	}
        } 

    }
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.datetimepickerdialog, container, false);
		datePicker= (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		datePicker.setCalendarViewShown(false);
		
		datePicker.updateDate(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),currentCalendar.get(Calendar.DAY_OF_MONTH));
		try {
			if (isStartDate) {
				// Example: in start mode with unixTime at 09:00 and maxDate at 17:00, the picker's
				// maximum becomes 17:00. If unixTime equals maxDate, no bound is set.
				if (currentCalendar.before(targetCalendar)) { //the text from beginning time view was clicked
					datePicker.setMaxDate(maxDate);
				} 
			} else { //the text from ending time text view was clicked
				if (currentCalendar.after(targetCalendar)) {
					datePicker.setMinDate(minDate);
				}
			}
			if (showTime) {
				timePicker.setVisibility(View.VISIBLE);
			} else {
				timePicker.setVisibility(View.GONE);
			}
		} catch (IllegalArgumentException e) {
			//no problem
		}catch (Throwable e) {
			throw e;
		}
		// Follows the device's 12- or 24-hour setting.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));  
        timePicker.setCurrentHour(currentCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(currentCalendar.get(Calendar.MINUTE));
		dateTimeButton = (Button) view.findViewById(R.id.dateTimeButton);
		dateTimeButton.setOnClickListener(new DateTimeButtonClickListener(this));
		return view;
    }
	@Override
    public final void onResume() {
       super.onResume();
    }

	@Override
    public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("maxDate",maxDate);
		outState.putLong("minDate",minDate);
		outState.putBoolean("isStartDate",isStartDate);
		outState.putLong("unixTime", maxDate);
	}
	@Override
	public final void onDestroyView() {
		// Clearing the dismiss message stops the retained dialog from being dismissed when its
		// view is torn down, for example on rotation.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
