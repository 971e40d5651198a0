package app.ui;

import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.Customer;

/**
 * Starts a barcode scanner app for the customer's barcode field.
 */
public final class BarcodeMaintClickListener implements View.OnClickListener {

    private Customer customer;

    public BarcodeMaintClickListener(Customer customer) {
        this.customer = customer;
    }

    @Override
    public final void onClick(View view) {
        // The scanner returns the code in the "SCAN_RESULT" extra; request code 3 identifies it in
        // the form's onActivityResult.
        Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN");
        customer.startActivityForResult(scanIntent, 3);
    }
}
