/*
 * Reads the tapped product's row from the adapter cursor and passes its fields to the owner's
 * productListener.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import java.math.BigDecimal;

final class ProductItemClickListener implements AdapterView.OnItemClickListener {

    private ProductListFragment owner;

    ProductItemClickListener(final ProductListFragment owner) {
        this.owner = owner;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int pos,
            long id) {

        Cursor value = (Cursor) parent.getAdapter().getItem(pos);
        String desc = value.getString(value.getColumnIndexOrThrow("desc"));
        String productId = value.getString(value.getColumnIndexOrThrow("_id"));
        String priceString = value.getString(value
                .getColumnIndexOrThrow("price"));
        // BigDecimal needs a numeric string here, so a null or non-numeric price throws.
        BigDecimal price = new BigDecimal(priceString);
        String cost = value.getString(value.getColumnIndexOrThrow("cost"));
        // Flag columns count as true only when they hold exactly 1.
        boolean taxable = value.getInt(value.getColumnIndexOrThrow("taxable")) == 1;
        String taxRateString = value.getString(value
                .getColumnIndexOrThrow("tax_rate"));

        // A null tax_rate is treated as "0", so untaxed rows still give a rate of zero.
        BigDecimal taxRate = new BigDecimal(
                taxRateString == null ? "0" : taxRateString);
        Boolean taxRateInclusive =
                value.getShort(value.getColumnIndexOrThrow("flg_tax_incl")) == 1;
        value.getString(value
                .getColumnIndexOrThrow("flg_tax_incl"));
        String loyaltyPoints = value.getString(value
                .getColumnIndexOrThrow("loyalty_points"));
        boolean qtyIncrement = value.getInt(value
                .getColumnIndexOrThrow("qty_increment_flg")) == 1;

        // cost and loyaltyPoints go on as the raw strings from the cursor, while price and taxRate
        // are passed as BigDecimal values.
        owner.productListener.onProductSaved(productId, desc, cost, price,
                taxable, taxRateInclusive, taxRate, loyaltyPoints,
                qtyIncrement);

    }

}
