/*
 * Shows a date picker in a retained, cancelable, untitled dialog and hands the result to the
 * hosting activity through DateSetListener. onCreate reads the bounds and the starting date from
 * the fragment arguments into fields and a Calendar. onCreateView applies those values to the
 * picker and wires the OK button. onSaveInstanceState writes values back under the same three
 * keys.
 */
package app.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import au.com.dradetro.android.espresso.R;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment {

    public interface DateSetListener {
        public void onDateSet(int DateYear, int Datemonth, int Dateday);
    }

    /**
     * Sets the no-title Holo dialog style on each new fragment; callers attach any arguments
     * afterwards.
     */
    static DatePickerDialogFragment newInstance() {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        return dialogFragment;
    }

    private long maxDate;
    private long minDate;
    DatePicker datePicker;
    DateSetListener dateSetListener;
    private Button closeDialog;

    static final String TAG = DatePickerDialogFragment.class.getSimpleName();

    Calendar di;

    static {
        new DisplayMetrics();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, maxDate and minDate stay 0 and the picker starts at the current time.
        // With arguments, maxDate defaults to now, minDate to the epoch and the start date to
        // maxDate, so a bundle holding only maxDate opens the picker on that day.
        this.di = Calendar.getInstance(Locale.getDefault());
        if (bundle != null) {
            maxDate = bundle.getLong("maxDate", di.getTimeInMillis());
            minDate = bundle.getLong("minDate", 0l);
            di.setTimeInMillis(bundle.getLong("unixTime", maxDate));
        }
        // The hosting activity must implement DateSetListener, or this cast throws
        // ClassCastException.
        dateSetListener = (DatePickerDialogFragment.DateSetListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datepickerdialog, container, false);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);
        datePicker.updateDate(di.get(Calendar.YEAR), di.get(Calendar.MONTH), di.get(Calendar.DAY_OF_MONTH));
        // An IllegalArgumentException from either setter is swallowed, so a rejected bound is not
        // applied and the dialog still opens.
        try {
            datePicker.setMaxDate(maxDate);
            datePicker.setMinDate(minDate);


        } catch (IllegalArgumentException e) {
        }

        this.closeDialog = (Button) view.findViewById(R.id.dateTimeButton);

        // The OK button's listener is given this fragment, which gives it access to datePicker and
        // dateSetListener.
        closeDialog.setOnClickListener(new DatePickerOkListener(this));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("maxDate", maxDate);
        bundle.putLong("minDate", minDate);
        bundle.putLong("unixTime", maxDate);
    }

    @Override
    public void onDestroyView() {
        // The listener was taken from the activity in onCreate, and a retained fragment outlives
        // that activity, so the reference is dropped here.
        dateSetListener = null;
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

}
