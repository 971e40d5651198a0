/*
 * Acts only on the "default_printer_onoff" key, and only when the new value is a Boolean. Turning
 * it on disables usePowaDefaultPrinterSwitch and checks usePowaCheckBox. Turning it off re-enables
 * the switch but leaves the checkbox checked. It always returns true, so every change is saved.
 */
package app.ui;

import android.preference.Preference;

/**
 * Listener that disables the POWA default printer switch while the default printer is switched on.
 */
final class DefaultPrinterListener implements Preference.OnPreferenceChangeListener {

    private SettingsActivity.GeneralPreferenceFragment settingsHolder;

    DefaultPrinterListener(SettingsActivity.GeneralPreferenceFragment settingsHolder) {
        this.settingsHolder = settingsHolder;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        String tag = SettingsActivity.TAG;

        if (key.equals("default_printer_onoff")) {
            if (newValue instanceof Boolean) {
                if ((Boolean) newValue) {
                    SettingsActivity.GeneralPreferenceFragment.usePowaDefaultPrinterSwitch.setEnabled(false);
                    SettingsActivity.GeneralPreferenceFragment.usePowaCheckBox.setChecked(true);
                } else {
                    SettingsActivity.GeneralPreferenceFragment.usePowaDefaultPrinterSwitch.setEnabled(true);
                }
            }
        }
        return true;
    }
}
