/*
 * Click handler that closes the Customer screen it was built with and hands RESULT_CANCELED back
 * to the activity that started it.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import au.com.dradetro.android.espresso.Customer;

public final class CancelClickListener3
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // The result is set before finish so that the caller receives it.
        customer.setResult(Activity.RESULT_CANCELED);
        customer.finish();
    }

    public CancelClickListener3(Customer customer2)
    {
        customer = customer2;
    }

    private Customer customer;
}
