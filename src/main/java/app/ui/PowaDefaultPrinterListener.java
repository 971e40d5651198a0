/*
 * Keeps the default-printer controls in step with the "use_powa_as_default_printer_onoff"
 * preference: turning it off disables the static defaultPrinterSwitch and unchecks
 * defaultPrinterCheckBox, while turning it on only re-enables the switch.
 */
package app.ui;

import android.preference.Preference;

final class PowaDefaultPrinterListener implements Preference.OnPreferenceChangeListener {
	private SettingsActivity.GeneralPreferenceFragment owner;

	PowaDefaultPrinterListener(SettingsActivity.GeneralPreferenceFragment settingsHolder) {
		owner = settingsHolder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("use_powa_as_default_printer_onoff")) {
			// Non-Boolean values and changes to other keys leave the controls untouched.
			if (newValue instanceof Boolean) {
				if(!((Boolean) newValue)) {
					SettingsActivity.GeneralPreferenceFragment.defaultPrinterSwitch.setEnabled(false);
					SettingsActivity.GeneralPreferenceFragment.defaultPrinterCheckBox.setChecked(false);
				} else {
					SettingsActivity.GeneralPreferenceFragment.defaultPrinterSwitch.setEnabled(true);
				}
			}
		}
		// Returning true accepts every change, whatever its key.
		return true;
	}

}
