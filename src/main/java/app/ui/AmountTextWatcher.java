/*
 * Recomputes the tendered amount and the change each time the amount field's text changes. It
 * writes the results straight into the fields of the CheckoutDialogFragment it was given, so that
 * fragment and this watcher share the payment state. It also restyles the fragment's tendered text
 * and two of its numpad buttons. Only afterTextChanged does any work.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;

import au.com.dradetro.android.espresso.R;

import java.math.BigDecimal;

final class AmountTextWatcher implements TextWatcher {

    /**
     * Fragment whose fields are both read and overwritten here.
     */
    private CheckoutDialogFragment holder;

    AmountTextWatcher(CheckoutDialogFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        try {
            // Empty or non-numeric text makes the BigDecimal constructor throw. The catch at the
            // end swallows it, so the previous amounts, change and styling stay as they were.
            holder.amountTendered = new BigDecimal(s.toString());

            // Negative while the amount tendered is short of the total, zero or positive once it
            // is covered.
            holder.pendingFee = holder.amountTendered.subtract(holder.totalAmount);

            holder.changeText.setText(holder.currencyFormatter.formatCurrency(holder.pendingFee.doubleValue(), true));

            // When the amount covers the total and this is not a customer payment, the text turns
            // green and the strikethrough is removed.
            if (holder.amountTendered.compareTo(holder.totalAmount) >= 0 && !holder.customerPayment) {
                holder.tenderedText.setTextColor(holder.getResources().getColor(R.color.dradetro_green));
                holder.tenderedText.setPaintFlags(holder.tenderedText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                // Cap the tendered amount at the total
                if (holder.pendingFee.compareTo(BigDecimal.ZERO) >= 0) {
                    // Caps the stored amount at the total. For example, with a total of 12.50 and
                    // 20 typed, the change shown is 7.50 and amountTendered becomes 12.50. The
                    // change text was already set from the uncapped value.
                    holder.amountTendered = holder.amountTendered.subtract(holder.pendingFee);
                }
            } else {
                // When a customer payment exceeds the total, the text turns yellow and numpad
                // buttons 14 and 15 are disabled and greyed.
                if (holder.amountTendered.compareTo(holder.totalAmount) > 0 && holder.customerPayment) {
                    holder.tenderedText.setTextColor(holder.getResources().getColor(R.color.dradetro_yellow));
                    holder.tenderedText.setPaintFlags(holder.tenderedText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    holder.numPadButtons[14].setEnabled(false);
                    holder.numPadButtons[15].setEnabled(false);

                    holder.numPadButtons[14].setTextColor(Color.GRAY);
                    holder.numPadButtons[15].setTextColor(Color.GRAY);

                } else {
                    // Covers amounts below the total, and customer payments that do not exceed it.
                    // Strikethrough applies only when split mode is off and this is not a customer
                    // payment. Buttons 14 and 15 are re-enabled, undoing the customer-payment
                    // branch.
                    holder.tenderedText.setTextColor(holder.getResources().getColor(R.color.white));
                    if (holder.splitModeToggle.isChecked() || holder.customerPayment) {
                        holder.tenderedText.setPaintFlags(holder.tenderedText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.tenderedText.setPaintFlags(holder.tenderedText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    holder.numPadButtons[14].setEnabled(true);
                    holder.numPadButtons[15].setEnabled(true);

                    holder.numPadButtons[14].setTextColor(Color.BLACK);
                    holder.numPadButtons[15].setTextColor(Color.BLACK);
                }
            }
        } catch (Exception ex) {
        }
    }
}
