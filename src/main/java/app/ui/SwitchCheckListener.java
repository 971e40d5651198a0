package app.ui;

import android.widget.CompoundButton;

/**
 * Passes every check change of the switch to FormHost.setTaxChecked for the owning host.
 */
final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
	private FormHost ownedHost;
	
	SwitchCheckListener(FormHost ownedHost)
	{
		this.ownedHost = ownedHost;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		FormHost.setTaxChecked(ownedHost, isChecked);
	}
}
