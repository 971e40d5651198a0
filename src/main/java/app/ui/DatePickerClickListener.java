package app.ui;

import android.os.Bundle;
import android.view.View;

import au.com.dradetro.android.espresso.Customer;

/**
 * Implementation of {@link View.OnClickListener} for launching the date picker
 * dialog.
 *
 */
public final class DatePickerClickListener implements View.OnClickListener {

    /*
     * The activity for which the date picker is shown.
     */
    private Customer customer;

    /**
     * Constructor
     *
     * @param customer The {@link Customer} for which the date picker will be launched.
     */
    public DatePickerClickListener(Customer customer) {
        this.customer = customer;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        /*
         * Create a Bundle with the date range and the selected date in Unix time.
         */
        final Bundle bundle = new Bundle();
        // Values are in milliseconds from getTimeInMillis, despite the key name unixTime.
        // Selection is limited to the range from the earliest birth date to today.
        bundle.putLong("minDate", Customer.getMinBirthCalendar(this.customer).getTimeInMillis());
        bundle.putLong("maxDate", Customer.getTodayCalendar(this.customer).getTimeInMillis());
        bundle.putLong("unixTime", Customer.getBirthCalendar(this.customer).getTimeInMillis());

        /*
         * Create a new instance of the DatePickerDialogFragment and add the
         * Bundle.
         */
        final DatePickerDialogFragment fragment = DatePickerDialogFragment
                .newInstance();
        fragment.setArguments(bundle);

        /* Show the DatePickerDialogFragment. */
        fragment.show(this.customer.getFragmentManager(), "datePicker");
    }

}
