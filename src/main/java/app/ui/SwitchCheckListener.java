package app.ui;

import android.widget.CompoundButton;

/**
 * Passes every check change of the switch to MiscProductActivity.toggleTaxSpinnerBlock for the owning host.
 */
final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
	private MiscProductActivity ownedHost;
	
	SwitchCheckListener(MiscProductActivity ownedHost)
	{
		this.ownedHost = ownedHost;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		MiscProductActivity.toggleTaxSpinnerBlock(ownedHost, isChecked);
	}
}
