/*
 * Shows the chosen logo file as the icon of the static companyLogoPref, not of the preference
 * passed in. It always returns true, so the new value is kept even when the image cannot be
 * loaded.
 */
package app.ui;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;

import au.com.dradetro.android.espresso.App;

import java.io.File;

/**
 * Listener for pulling up an icon representation of the company logo selected by the user.
 */
final class CompanyLogoListener implements Preference.OnPreferenceChangeListener {

    private SettingsActivity.GeneralPreferenceFragment settingsHolder;

    CompanyLogoListener(SettingsActivity.GeneralPreferenceFragment settingsHolder) {
        this.settingsHolder = settingsHolder;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {

        // Non-String values, and any failure while building the file URI or loading the image,
        // fall through to clear the icon.
        if (newValue instanceof String) {
            try {
                File imageFile = new File((String) newValue);
                // Loads the image synchronously from a file URI through App.imageLoader.
                // settingsHolder supplies only the Resources.
                SettingsActivity.GeneralPreferenceFragment.companyLogoPref.setIcon(new BitmapDrawable(settingsHolder.getResources(),
                        App.imageLoader.loadImageSync(Uri.fromFile(imageFile).toString())));
                return true;
            } catch (Exception ex) {
                // Do nothing for fallthru.
            }
        }
        SettingsActivity.GeneralPreferenceFragment.companyLogoPref.setIcon(null);
        return true;

    }
}
