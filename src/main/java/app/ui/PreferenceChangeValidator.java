/*
 * Checks a new settings value against a rule chosen by the preference's type or key, sets the
 * preference's summary to show an accepted value, and returns whether the value may be stored.
 * List preferences show the label of the chosen entry. Percentages must lie above 0 and up to 100.
 * Address and business-number text must be under 45 characters. The PIN summary is always masked,
 * and a URL must begin with http: or https:. Every call, accepted or not, ends by telling the
 * backup manager that data changed.
 */
package app.ui;

import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import java.math.BigDecimal;

final class PreferenceChangeValidator implements Preference.OnPreferenceChangeListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onPreferenceChange(final Preference pref, final Object newValue) {
        String strNewValue = newValue.toString();

        if (pref == null) {
            return false;
        }

        boolean confirmValidate = false;
        String key = pref.getKey();

        // This test comes before any key test, so every list preference takes this branch whatever
        // its key.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            if (strNewValue == null) {
                return false;
            }
            // findIndexOfValue gives -1 for a value that is not among the list's values, and the
            // summary is then cleared to null instead of indexing the entries array.
            int opos = listPref.findIndexOfValue(strNewValue);
            pref.setSummary(opos >= 0 ? listPref.getEntries()[opos] : null);
            // customDrawerKickPref is a static set in GeneralPreferenceFragment.onCreate, so this
            // branch relies on that fragment having been created first.
            if (key.equals("printerType")) {
                // The custom drawer kick option is disabled for the printer type at index 1
                if (opos != 1) {
                    SettingsActivity.GeneralPreferenceFragment.customDrawerKickPref.setEnabled(true);
                } else {
                    SettingsActivity.GeneralPreferenceFragment.customDrawerKickPref.setEnabled(false);
                }
            }
            confirmValidate = true;
        }

        else if (key.equals("surcharge_percent") || key.equals("discount_default")) {
            // The value is bounded on both sides. "12.5" is accepted, "0" and "150" show the range
            // toast, and text that is not a number, including "", throws and is rejected with no
            // message.
            try {
                BigDecimal theMaxPercent = new BigDecimal("100");
                BigDecimal theCurrentPercent = new BigDecimal(strNewValue);
                if (theCurrentPercent.compareTo(BigDecimal.ZERO) > 0
                        && theCurrentPercent.compareTo(theMaxPercent) <= 0) {
                    pref.setSummary(strNewValue);
                    confirmValidate = true;
                } else {
                    Toast toast = Toast.makeText(App.context,
                            App.context.getResources().getString(R.string.pref_warn_percent_range),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            } catch (Exception npen) {
                // Not a number: the value is rejected
            }
        }

        else if (key.equals("company_abn")) {
            // 44 characters is the longest value accepted; a longer one leaves both the summary
            // and the stored value unchanged.
            if (strNewValue.length() < 45) {
                pref.setSummary(strNewValue);
                confirmValidate = true;
            }
        }

        else if (key.equals("printer_address") || key.equals("kitchenPrinter_address")
                || key.equals("sep_drawer_address")) {
            try {
                if (key.equals("printer_address")) {
                    RegisterActivity.preferences.getString("kitchenPrinter_address", "Not set");
                    RegisterActivity.preferences.getString("sep_drawer_address", "Not set");
                } else if (key.equals("kitchenPrinter_address")) {
                    RegisterActivity.preferences.getString("printer_address", "Not set");
                    RegisterActivity.preferences.getString("sep_drawer_address", "Not set");
                } else {
                    RegisterActivity.preferences.getString("printer_address", "Not set");
                    RegisterActivity.preferences.getString("kitchenPrinter_address", "Not set");
                }

                if (strNewValue.length() < 45) {
                    pref.setSummary(strNewValue);
                    confirmValidate = true;
                }
            } catch (NullPointerException npen) {
                // Preferences not available yet: the value is rejected
            }
        }

        else if (key.equals("pin")) {
            // A value of up to 4 characters is accepted, and the summary never shows the PIN,
            // whether it was accepted or not.
            if (strNewValue.length() < 5) {
                pref.setSummary("****");
                confirmValidate = true;
            } else {
                pref.setSummary("****");
            }
        }

        else if (key.equals("company_url")) {
            if (strNewValue != null) {
                if ((strNewValue.length() > 7 && strNewValue.startsWith("http:"))
                        || (strNewValue.length() > 7 && strNewValue.startsWith("https:"))) {
                    UrlHelper.saveQrCode(strNewValue);
                    pref.setSummary(strNewValue);
                    confirmValidate = true;
                }
                // An empty value clears the URL and is accepted.
                if (strNewValue.length() == 0) {
                    pref.setSummary(strNewValue);
                    confirmValidate = true;
                }
                if (strNewValue.length() > 0 && !strNewValue.startsWith("http")) {
                    Toast toast = Toast.makeText(App.context,
                            "Please enter a website URL, eg http://wwww.mysite.com",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            }
        }

        else {
            // Keys with no rule of their own accept any non-null value and show it as the summary.
            if (strNewValue != null) {
                pref.setSummary(strNewValue);
                confirmValidate = true;
            }
        }

        // Runs even when the value was rejected, and also on the calls SettingsActivity makes only
        // to fill summaries when the screen opens.
        SettingsActivity.notifyBackupManager();

        return confirmValidate;
    }
}
