package app.ui;

import android.view.View;

import au.com.dradetro.android.espresso.Customer;

public final class ConfirmClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // Delegates to the static Customer.showPaymentHistory with the screen given at
        // construction.
        Customer.showPaymentHistory(customer);
    }

    public ConfirmClickListener(Customer customer2)
    {
        customer = customer2;
    }

    private Customer customer;
}
