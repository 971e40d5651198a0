/*
 * Opens the checkout dialog for the order shown in a ListDialogFragment, but only after checking
 * that the order can be checked out. It reads the fragment's order fields and ListDialogFragment's
 * static customer fields and packs them into a Bundle, mostly as strings. It then shows a
 * CheckoutDialogFragment with that Bundle. A failed check shows a short toast at the top of the
 * screen instead.
 */
package app.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

final class CheckoutClickListener2 implements android.view.View.OnClickListener {
    private ListDialogFragment fragment;

    CheckoutClickListener2(ListDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        RegisterActivity.finishActionMode();
        // If getItemCount throws, itemCount stays 0, and the check below treats the order as
        // having no items.
        int itemCount = 0;
        try {
            itemCount = fragment.getItemCount(fragment.orderId);
        } catch (Exception exception) {
        }
        // Checkout is refused when the id is null, empty or "0", when the order is closed, when
        // the total is negative or NaN (the comparison is negated), or when the order has no
        // items. With short-circuit evaluation, totalTotal is parsed only after the id and open
        // checks pass.
        if (fragment.orderId == null || fragment.orderId.length() <= 0 || "0".equals(fragment.orderId) || !fragment.orderOpen ||
                !(Double.parseDouble(fragment.totalTotal) >= 0.0D) || itemCount <= 0) {
            Toast toast = Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.order_has_no_items), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", fragment.orderId);
            bundle.putString("totalTotal", fragment.totalTotal);
            bundle.putString("totalCost", fragment.extCost);
            bundle.putString("totalTax", fragment.totalTax);
            bundle.putString("totalDiscount", fragment.orderDiscount);
            bundle.putString("totalSurcharge", fragment.orderSurcharge);
            // hasEmail is true for a customer (id > 0) with a non-empty email and false when there
            // is no customer. A customer without an email leaves the key unset.
            if (ListDialogFragment.customerId > 0L) {
                if (ListDialogFragment.customerEmail != null && ListDialogFragment.customerEmail.length() > 0)
                    bundle.putBoolean("hasEmail", true);
            } else {
                bundle.putBoolean("hasEmail", false);
            }
            bundle.putString("customerName", ListDialogFragment.customerName);
            bundle.putString("customerAvailableCredit", ListDialogFragment.availableCredit.toString());
            bundle.putString("totalPoints", fragment.orderTotalPoints);
            // The printer flag is true if the saved preference is on or if App reports a connected
            // printer.
            boolean hasPrinter = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).getBoolean("default_printer_onoff", false);
            if (App.printerConnected)
                hasPrinter = true;
            bundle.putBoolean("hasPrinter", hasPrinter);
            try {
                CheckoutDialogFragment dialog = CheckoutDialogFragment.newInstance();
                dialog.setArguments(bundle);
                // Theme 0 keeps the default.
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(fragment.getFragmentManager(), "Checkout");
            } catch (Exception exception) {
                Log.e("CheckoutClickListener2", "Could not show checkout dialog for " + fragment.tabTitle, exception);
            }
        }
    }
}
