/*
 * Validates the miscellaneous-item form of a MiscProductActivity. When every check passes, it
 * returns the item to the caller in a Bundle and finishes the activity. Tax details come from the
 * selected row of the tax spinner's cursor, and only when the taxable switch is on. A failed check
 * shows a message and leaves the form open.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;

// interface View.OnClickListener
final class MiscItemSaveListener implements View.OnClickListener {
    private MiscProductActivity activity;

    MiscItemSaveListener(MiscProductActivity formHost) {
        this.activity = formHost;
    }

    @Override
    // interface View.OnClickListener
    public final void onClick(View view) {
        boolean tax = false;
        String name = this.activity.descField.getText().toString();
        String cost = this.activity.priceField.getText().toString();
        String quantity = this.activity.qtyField.getText().toString();
        boolean taxable = this.activity.taxSwitch.isChecked();
        boolean tax2 = false;
        // Non-taxable items keep the rate "0.0" and a false tax-included flag.
        String str = "0.0";
        if (taxable) {
            try {
                // Column 3 equal to 1 marks the selected tax as included in the price; column 2
                // supplies the rate string.
                Cursor cursor = (Cursor) this.activity.taxAdapter.getItem(this.activity.taxSpinner.getSelectedItemPosition());
                cursor.getInt(0);
                if (cursor.getInt(3) == 1) {
                    tax2 = true;
                }
                tax = tax2;
                str = cursor.getString(2);
            } catch (Exception e) {
                Toast center = Toast.makeText(this.activity.getBaseContext(), this.activity.getResources().getString(R.string.product_tax_first), Toast.LENGTH_LONG);
                center.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                center.show();
                String screenName = this.activity.screenName;
                return;
            }
        }
        // A description made only of spaces counts as empty.
        if (name.trim().equalsIgnoreCase("")) {
            Toast center2 = Toast.makeText(this.activity.getBaseContext(), this.activity.getResources().getString(R.string.product_enter_desc), Toast.LENGTH_LONG);
            center2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            center2.show();
        } else if (!this.activity.isValidAmount(quantity.toString(), this.activity.getResources().getString(R.string.misc_enter_quantity))) {
        } else {
            // The one price field supplies both price and cost, so its text is checked under both
            // messages and written to both keys.
            if (!this.activity.isValidAmount(cost.toString(), this.activity.getResources().getString(R.string.product_enter_price))) {
            } else if (!this.activity.isValidAmount(cost.toString(), this.activity.getResources().getString(R.string.product_enter_cost))) {
            } else {
                // id "0" and mode "create" describe a new item; the receiver finds this bundle
                // under the package-prefixed miscItem key.
                Bundle bundle = new Bundle();
                bundle.putString("id", "0");
                bundle.putString("productDesc", name);
                bundle.putString("itemCost", cost);
                bundle.putString("itemPrice", cost);
                bundle.putString("itemQuantity", quantity);
                bundle.putBoolean("itemTaxable", taxable);
                bundle.putBoolean("itemFlgTaxIncl", tax);
                bundle.putString("taxRate", str);
                bundle.putString("loyaltyPoints", "0");
                bundle.putBoolean("incrementOrder", false);
                bundle.putString("mode", "create");
                Intent intent = new Intent();
                intent.putExtra(MiscProductActivity.packageName + ".miscItem", bundle);
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
            }
        }
    }
}
