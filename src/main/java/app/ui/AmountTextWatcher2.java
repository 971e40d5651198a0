/*
 * Recomputes the reconciliation cash adjustment on every keystroke. The typed text becomes the
 * fragment's new calculated balance, and its difference from the existing calculated balance is
 * stored and shown to two decimals.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.math.BigDecimal;

final class AmountTextWatcher2 implements TextWatcher {
	private ReconcileDrawerFragment model;
	
	AmountTextWatcher2(ReconcileDrawerFragment model) {
		this.model=model;
	}

	@Override
	public final void afterTextChanged(Editable e) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			
			// Text that is not a plain decimal number, such as a lone "-", makes the BigDecimal
			// constructor throw, so control goes to the catch block.
			model.newCalculatedBalance = new BigDecimal(s.toString());
			// For example, typing 120.50 against a calculated balance of 100 gives 20.50, and
			// typing 80 gives -20.00.
			model.cashAdjustment = model.newCalculatedBalance.subtract(model.calculatedBalance);
			// %.2f rounds only the displayed text, half-up; cashAdjustment itself keeps full
			// precision.
			String adjustment = String.format("%.2f",
					model.cashAdjustment);
			model.cashAdjustmentView.setText(adjustment);
		} catch (Exception ex) {

			// Unparseable text, including an empty field, resets the new balance to zero.
			// cashAdjustment and its view are recalculated from that zero balance.
			model.newCalculatedBalance = new BigDecimal("0");
			model.cashAdjustment = model.newCalculatedBalance.subtract(model.calculatedBalance);
			model.cashAdjustmentView.setText(String.format("%.2f", model.cashAdjustment));
		}

	}

}
