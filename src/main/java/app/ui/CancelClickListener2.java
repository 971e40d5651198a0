package app.ui;

import android.view.View;

/**
 * Closes the product dialog without saving.
 */
final class CancelClickListener2 implements View.OnClickListener {
	private HostActivity owner;

	CancelClickListener2(HostActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dismiss();
	}
}
