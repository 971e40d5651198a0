/*
 * Returns the customer tapped in a picker list to the calling activity. The row's id, name, email,
 * discount rate and available credit are read from the cursor and given defaults where missing.
 * They go into a result intent, and the activity finishes with RESULT_OK.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import au.com.dradetro.android.espresso.Customers;

import java.math.BigDecimal;

// interface AdapterView.OnItemClickListener
public final class CustomerPickListener2 implements AdapterView.OnItemClickListener {
    private Customers customers;

    public CustomerPickListener2(Customers customers) {
        this.customers = customers;
    }

    @Override
    // interface AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        Cursor c = (Cursor) adapter.getItemAtPosition(position);
        long customerId = c.getLong(c.getColumnIndexOrThrow("_id"));
        String displayName = c.getString(c.getColumnIndexOrThrow("display_name"));
        String emailAddress = c.getString(c.getColumnIndexOrThrow("primary_email"));
        String discountRate = c.getString(c.getColumnIndexOrThrow("discount_rate"));
        if (discountRate == null || discountRate.length() == 0) {
            discountRate = "0";
        }
        BigDecimal availableCreditBD = BigDecimal.ZERO;
        // Available credit is credit_limit minus balance, e.g. "500" and "120.50" give "379.50". A
        // null or non-numeric value in either column makes BigDecimal throw, which leaves the
        // credit at zero.
        try {
            BigDecimal creditLimitBD = new BigDecimal(c.getString(c.getColumnIndexOrThrow("credit_limit")));
            BigDecimal balanceBD = new BigDecimal(c.getString(c.getColumnIndexOrThrow("balance")));
            availableCreditBD = creditLimitBD.subtract(balanceBD);
        } catch (Exception e) {
            Customers.logError(this.customers);
        }
        Intent intent = new Intent();
        intent.putExtra("id", customerId);
        // Missing names and emails get placeholders, so the caller never reads a null for these
        // two extras.
        if (displayName == null) {
            displayName = "NO_NAME";
        }
        intent.putExtra("displayname", displayName);
        if (emailAddress == null) {
            emailAddress = "";
        }
        intent.putExtra("emailAddress", emailAddress);
        intent.putExtra("availableCredit", availableCreditBD.toString());
        intent.putExtra("discountRate", discountRate);
        // The result has to be set before finish() so that the caller receives these extras.
        this.customers.setResult(Activity.RESULT_OK, intent);
        this.customers.finish();
    }
}
