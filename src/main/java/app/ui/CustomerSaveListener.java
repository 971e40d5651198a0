/*
 * Saves the customer edit screen. It copies the form fields into the Customer activity, parses the
 * numeric fields, writes one row through the content resolver, and returns the saved values to the
 * caller before finishing. The Customer activity holds the form state, reached through its static
 * accessors. It is also the Context used for the toast, the content resolver and the result. The
 * activity's mode string chooses between insert and update.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.Customer;

import java.math.BigDecimal;

public final class CustomerSaveListener implements View.OnClickListener {

    private Customer customer;

    public CustomerSaveListener(Customer customerActivity) {
        customer = customerActivity;
    }

    @Override
    public final void onClick(final View view) {
        ContentValues cv = new ContentValues();
        // Stays zero unless the credit limit parses. It is the credit limit minus the current
        // balance; for example, a limit of 500 with a balance of 120.50 gives 379.50.
        BigDecimal     availableCredit = BigDecimal.ZERO;
        Customer.setName(customer, Customer.getDisplayNameField(customer).getText().toString());

        // An empty display name ends the click with no save, no message and no result, and the
        // activity stays open.
        if (Customer.getName(customer).length() > 0) {

            Customer.setEmail(customer, Customer.getEmailField(customer).getText().toString());
            Customer.setPhone(customer, Customer.getPhoneField(customer).getText().toString());
            Customer.setBirthDateMillis(customer, Customer.getBirthCalendar(customer).getTimeInMillis());
            Customer.setAddress(customer, Customer.getAddressField(customer).getText().toString());

            // Blank numeric fields count as 0, so only non-blank text that does not parse reaches
            // the catch.
            String discountText = Customer.getDiscountRateField(customer).getText().toString().length() > 0 ?
                    Customer.getDiscountRateField(customer).getText().toString() : "0";
            // One try covers discount, credit limit and points. A bad entry stops the save and
            // leaves the activity open.
            try {
                Customer.setDiscountRate(customer, new BigDecimal(discountText));

                // The credit limit is read as a whole number, so text such as 12.5 fails here,
                // even though the discount and points fields accept decimals.
                Customer.setCreditLimit(customer, Integer.valueOf(Customer.getCreditLimitField(customer).getText().toString().length() > 0 ?
                        Customer.getCreditLimitField(customer).getText().toString() : "0"));
                availableCredit = new BigDecimal(Customer.getCreditLimit(customer).intValue()).subtract(Customer.getBalance(customer));

                Customer.setLoyaltyPoints(customer, new BigDecimal(Customer.getPointsField(customer).getText().toString().length() > 0 ?
                        Customer.getPointsField(customer).getText().toString() : "0"));
            } catch (Exception e) {
                Customer.getScreenName(customer);
                // Values already set on the activity before the failing parse stay set, and
                // nothing is written to the database.
                Toast.makeText(customer, "Invalid number", Toast.LENGTH_SHORT).show();
                return;
            }

            Customer.setBarcode(customer, customer.barcodeField.getText().toString());
            Customer.setNotes(customer, Customer.getNoteField(customer).getText().toString());
            Customer.setFavourites(customer, Customer.getFavouriteField(customer).getText().toString());

            // These keys are the provider's column names. Loyalty points and the discount are
            // stored as decimal strings.
            cv.put("display_name", Customer.getName(customer));
            cv.put("primary_email", Customer.getEmail(customer));
            cv.put("primary_ph", Customer.getPhone(customer));
            cv.put("birthdate", Customer.getBirthDateMillis(customer));
            cv.put("loyalty_points", Customer.getLoyaltyPoints(customer).toString());
            cv.put("primary_addr", Customer.getAddress(customer));
            cv.put("barcode", Customer.getBarcode(customer));

            BigDecimal discountBD = BigDecimal.ZERO;
            try {
                // The percentage the user types is stored as a fraction: 15 becomes 0.15, and a
                // zero or negative rate is stored as 0.
                if (Customer.getDiscountRate(customer).compareTo(BigDecimal.ZERO) > 0) {
                    discountBD = Customer.getDiscountRate(customer).divide(BigDecimal.valueOf(100));
                } else {
                    discountBD = BigDecimal.ZERO;
                }
            } catch (Exception e) {
                Customer.getScreenName(customer);
            }

            cv.put("discount_rate", discountBD.toString());
            cv.put("credit_limit", Customer.getCreditLimit(customer));
            cv.put("customer_notes", Customer.getNotes(customer));
            cv.put("favourites", Customer.getFavourites(customer));
            cv.put("lookup_id", Customer.getLookup(customer));

            long custId = 0;
            // Mode "add" inserts a row and takes the new id from the last segment of the returned
            // Uri. Any other mode updates the row at the customer's existing id.
            if (Customer.getMode(customer).equals("add")) {
                // add the customer to the database
                Uri baseUri = Uri.parse(DataProvider.photoUri + "");

                try {
                    Uri insertUri = customer.getContentResolver().insert(baseUri, cv);
                    custId = ContentUris.parseId(insertUri);
                } catch (Exception e) {
                    Customer.getScreenName(customer);
                }
            } else {
                //update customer in database
                Uri baseUri = Uri.parse(DataProvider.photoUri + "/" + Customer.getCustomerId(customer));

                try {
                    customer.getContentResolver().update(baseUri, cv, null, null);
                } catch (Exception e) {
                    Customer.getScreenName(customer);
                }
                custId = Customer.getCustomerId(customer);
            }
            Intent resultIntent = new Intent();
            // The caller reads these extras: the id, the display name, the email, the discount as
            // the stored fraction, and the available credit as a plain decimal string.
            resultIntent.putExtra("id", custId);

            String custDN = "NO_NAME";
            if (Customer.getName(customer) != null && Customer.getName(customer).length() > 0) {
                custDN = Customer.getName(customer);
            }
            resultIntent.putExtra("displayname", custDN);

            String custEA = "";
            if (Customer.getEmail(customer) != null) {
                custEA = Customer.getEmail(customer);
            }
            resultIntent.putExtra("emailAddress", custEA);
            resultIntent.putExtra("discountRate", discountBD.toString());

            resultIntent.putExtra("availableCredit", availableCredit.toString());

            // The result is set before finish so that the caller receives RESULT_OK together with
            // these extras.
            customer.setResult(Activity.RESULT_OK, resultIntent);
            customer.finish();
        }
    }
}
