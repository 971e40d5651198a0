/*
 * Click handler that passes the Customer screen given at construction to the static
 * Customer.showCheckout on each click.
 */
package app.ui;

import android.view.View;

import au.com.dradetro.android.espresso.Customer;

public final class ProceedClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        Customer.showCheckout(customer);
    }

    public ProceedClickListener(Customer customer2)
    {
        customer = customer2;
    }

    private Customer customer;
}
