package app.ui;

import android.app.DialogFragment;

/**
 * The checkout dialog the register's Checkout button opens (tag "Checkout"; the order's id and
 * totals arrive as arguments). Payment entry, closing the order and the receipt belong to the
 * checkout work that completes this class.
 */
public class CheckoutDialogFragment extends DialogFragment {

    public static CheckoutDialogFragment getInstance() {
        return new CheckoutDialogFragment();
    }
}
