/*
 * Recalculates the owner's displayed balance whenever the watched text changes. It compares the
 * stored opening balance with the amount now typed in the owner's opening-balance field, and
 * shifts the balance shown in the owner's balance view by the difference. Only afterTextChanged
 * does any work.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.math.BigDecimal;

final class AmountWatcher implements TextWatcher {
    private HostActivity owner;

    AmountWatcher(HostActivity _owner) {
        owner = _owner;
    }

    public final void onTextChanged(CharSequence s, int i, int i2, int i3) {
    }

    public final void afterTextChanged(Editable editable) {
        try {
            // All three amounts are parsed as BigDecimal, so empty or non-numeric text throws,
            // drops into the catch and leaves the balance view untouched.
            BigDecimal openingBalance = new BigDecimal(owner.openingBalanceText);
            BigDecimal memberOpeningBalance = new BigDecimal(this.owner.openingBalanceField.getText()
                    .toString());
            BigDecimal balance = new BigDecimal(owner.balanceText);
            //If the opening balance has changed, update the balance
            if (openingBalance.compareTo(memberOpeningBalance) != 0) {
                if (openingBalance.compareTo(memberOpeningBalance) < 0) {
                    // Both branches add the net change, new minus stored: stored 100, field 150,
                    // balance 400 gives 450; field 80 gives 380.
                    balance = balance.add(memberOpeningBalance.subtract(openingBalance));
                } else {
                    balance = balance.subtract(openingBalance.subtract(memberOpeningBalance));
                } //if
                // Each run starts from owner.balanceText, not from the text currently in
                // balanceView.
                owner.balanceView.setText(balance.toString());
            } //if
        } catch (Exception exception) {
            // unparsable amounts are ignored
        } //catch
    } //afterTextChanged

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
} //AmountWatcher
