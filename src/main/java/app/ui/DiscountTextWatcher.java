package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Toast;

import au.com.dradetro.android.espresso.Customer;
import au.com.dradetro.android.espresso.R;

import java.math.BigDecimal;

/**
 * Implementation of {@link TextWatcher} for ensuring that the discount
 * percentage is within 0 and 100.
 *
 */
public final class DiscountTextWatcher implements TextWatcher {
    /*
     * The activity to which this watcher belongs.
     */
    private Customer customer;

    /**
     * Constructor
     *
     * @param customer The customer to which this listener belongs.
     */
    public DiscountTextWatcher(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        /* If there is text, check the discount. */
        if (editable.length() > 0) {
            try {
                /* Get the value as a BigDecimal. */
                final BigDecimal max = new BigDecimal("100");
                final BigDecimal value = new BigDecimal(editable.toString());

                /* Make sure the value is within the allowed range. */
                if ((value.compareTo(BigDecimal.ZERO) < 0) ||
                        (value.compareTo(max) > 0)) {

                    /* Display a message to the user. */
                    final Toast toast = Toast.makeText(Customer.getSelf(this.customer),
                            this.customer.getResources().getString(R.string.discount_range),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                    /* Clear the text. */
                    editable.clear();
                }
            } catch (final Exception e) {
                Customer.getScreenName(this.customer);
            }
        }
    }

}
