/*
 * Shows the app's general settings screen and connects each setting to validation, device pickers
 * and an image picker. The activity hides its action bar, adds a GeneralPreferenceFragment unless
 * a retained one is already present, and records from its intent whether a POWA device is
 * connected. The fragment binds most preferences to one shared PreferenceChangeValidator and calls
 * it once with each stored value, so summaries are filled before any edit. Clicking an address or
 * the logo starts a picker with request code 1 to 4. onActivityResult maps that code back to its
 * preference and saves the picked value through storeValue.
 */
package app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingsActivity extends Activity {

    static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Static, so the fragment's click handler can read it. It is set from the launching intent in
     * onCreate, and when true it stops the USB device picker from opening.
     */
    private static boolean isPowaConnected = false;
    private ActionBar actionBar;
    /**
     * One validator object, which has no fields, is attached to every bound preference and is also
     * called directly in onCreate to fill summaries.
     */
    private static PreferenceChangeValidator preferenceChangeValidator = new PreferenceChangeValidator();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called by the validator after every change check so the platform schedules a backup of the
     * changed data. It uses the application context, so no live activity is needed.
     */
    protected static void notifyBackupManager() {
        BackupManager bm = new BackupManager(App.context);
        bm.dataChanged();
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        actionBar.hide();

        FragmentManager fragmentManager = getFragmentManager();
        // The fragment retains its instance, so after a configuration change the fragment manager
        // already holds it under this tag. Looking it up first keeps a second copy from being
        // added on top.
        GeneralPreferenceFragment frag = (GeneralPreferenceFragment) fragmentManager
                .findFragmentByTag("generalPreferenceFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (frag == null) {
            GeneralPreferenceFragment generalPreferenceFragment = new GeneralPreferenceFragment();
            // The tag given here must match the one looked up above; if they differed, a new
            // fragment would be added on every recreation.
            transaction.replace(android.R.id.content, generalPreferenceFragment, "generalPreferenceFragment");
        }
        transaction.commit();

        Intent in = getIntent();
        // The extra defaults to false, so a later launch without it sets the shared flag back to
        // false.
        if (in != null) {
            isPowaConnected = in.getBooleanExtra("isPowaConnected", false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            // Goes to this activity's parent declared in the manifest, within the same task.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment
            implements Preference.OnPreferenceClickListener {

        /**
         * These preferences and edit fields are statics filled in onCreate. The validator and the
         * click and result handlers share them, and each new fragment instance overwrites them.
         */
        private static Preference printConnectionMethodPref;
        private static Preference kitchenPrintConnectionMethodPref;
        private static Preference sepDrawerConnectionMethodPref;
        static Preference defaultPrinterSwitch;
        static Preference usePowaDefaultPrinterSwitch;
        static Preference customDrawerKickPref;

        private static Preference printerAddressPref;
        private static Preference kitchenPrinterAddressPref;
        private static Preference sepDrawerAddressPref;
        static Preference companyLogoPref;

        /**
         * True below KitKat (API 19), where ACTION_OPEN_DOCUMENT does not exist. On those releases
         * logo picking uses GET_CONTENT, takes no persisted permission, and saves the logo under
         * the public Downloads folder.
         */
        private static final boolean legacyAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

        static CheckBoxPreference usePowaCheckBox;
        static CheckBoxPreference defaultPrinterCheckBox;
        private static EditText printerAddressField;
        private static EditText kitchenPrinterAddressField;
        private static EditText sepDrawerAddressField;
        private static EditText companyLogoField;

        @Override
        public void onActivityResult(int reqCode, int resultCode, final Intent data) {
            super.onActivityResult(reqCode, resultCode, data);
            // A cancelled or failed picker changes nothing, and the data intent is read only after
            // this check.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // The device pickers return their choice under this extra. The image pick in case 4
            // returns its choice as the intent's data instead.
            String address = data.getStringExtra("device_address");

            switch (reqCode) {
            // Request codes 1, 2 and 3 are the ones onPreferenceClick passes for the printer,
            // kitchen printer and separate drawer addresses.
            case 1:
                // The picked address fills the preference's field and is stored as if typed.
                printerAddressField.setText(address);
                storeValue(printerAddressPref, address);
                break;

            // Code 2 is the kitchen printer address and code 3 the separate drawer address. Each
            // puts the address into its own dialog field and then saves it through storeValue.
            case 2:
                kitchenPrinterAddressField.setText(address);
                storeValue(kitchenPrinterAddressPref, address);
                break;

            case 3:
                sepDrawerAddressField.setText(address);
                storeValue(sepDrawerAddressPref, address);
                break;

            case 4:

                Uri selectedImageUri = Uri.parse(data.getDataString());

                if (selectedImageUri != null && !legacyAndroid) {

                    // Only the read and write grant bits that the picker set on the result are
                    // kept, because those are the only flags takePersistableUriPermission takes.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    try {
                        App.context.grantUriPermission(App.context.getPackageName(), selectedImageUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Persisting the grant keeps the image URI readable after the app
                        // restarts. A failure is ignored, and the image is still read below with
                        // whatever access the pick itself gave.
                        App.context.getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
                    } catch (Exception ex) {
                        // Keep going without a persisted permission
                    }
                }

                // destPath and bitmap are set only when loading, scaling and folder creation all
                // succeed; any earlier failure leaves this case before they are used.
                String destPath = null;
                Bitmap bitmap = null;

                try {
                    Bitmap imageBm = App.imageLoader.loadImageSync(selectedImageUri.toString());
                    // Scaling keeps the image's proportions at a fixed width of 150 pixels. A
                    // 600x400 image has ratio 1.5 and becomes 150x100; a 300x600 image has ratio
                    // 0.5 and becomes 150x300.
                    float aspectRatio = (float) imageBm.getWidth() / imageBm.getHeight();

                    int width = 150;
                    int height = Math.round(width / aspectRatio);

                    // The false argument turns off filtering while scaling.
                    bitmap = Bitmap.createScaledBitmap(imageBm, width, height, false);

                    File imagesFolder;
                    // KitKat and later keep the logo in the app's private files folder; older
                    // releases write it to a folder inside the public Downloads directory.
                    if (!legacyAndroid) {
                        imagesFolder = new File(App.context.getFilesDir(), "superfastpos_images");
                    } else {
                        imagesFolder = new File(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                "superfastpos_images");
                    }
                    imagesFolder.mkdirs();
                    // mkdirs also returns false when the folder already exists, so existence is
                    // checked instead. Without the folder nothing can be written, and the method
                    // ends.
                    if (!imagesFolder.exists()) {
                        return;
                    }

                    // The file name is fixed, so each newly picked logo replaces the previous one
                    // on disk.
                    destPath = imagesFolder.toString() + "/logo.png";
                } catch (Exception ex) {
                    // Any failure while loading or scaling the image ends this case and leaves the
                    // stored logo unchanged.
                    break;
                }

                BufferedOutputStream bos = null;
                try {
                    FileOutputStream fos = new FileOutputStream(destPath);
                    bos = new BufferedOutputStream(fos);
                    // The scaled bitmap is written as PNG. The stream is flushed and closed so the
                    // file is complete before it is read back below.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();

                    File theLogoFile = new File(destPath);

                    // The icon is built from the file just written, not from the bitmap in memory,
                    // so it matches what onStart will load from the stored path next time.
                    Drawable theDrawable = new BitmapDrawable(getResources(),
                            App.imageLoader.loadImageSync(Uri.fromFile(theLogoFile).toString()));
                    // The icon, the field text and the stored path are set only after the write
                    // succeeded, so a failed write leaves all three as they were.
                    companyLogoPref.setIcon(theDrawable);
                    companyLogoField.setText(destPath);
                    // Once onCreate has finished its bindings, the change listener storeValue
                    // finds for company_logo is CompanyLogoListener, not the validator.
                    storeValue(companyLogoPref, destPath);

                } catch (FileNotFoundException e) {
                    // The logo is left unchanged
                } catch (Exception ex) {
                    // The logo is left unchanged
                } finally {
                    // Closes the stream again when an error came after it was opened; any
                    // IOException from this second close is ignored.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException ignored) {
                            // Already closed or unable to close
                        }
                    }
                }
                break;
            }
        }

        /**
         * A value chosen in a picker goes through the preference's change listener and is then
         * stored, as if it had been typed into the preference's own dialog.
         */
        private static void storeValue(Preference pref, String value) {
            // The cast requires every preference passed here to be an EditTextPreference, as
            // onCreate casts the address and logo preferences the same way. If the listener
            // rejects the value, the text already put into the field stays, but nothing is saved.
            if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
                ((EditTextPreference) pref).setText(value);
            }
        }

        @Override
        public final void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment across configuration changes, which the activity's lookup by tag
            // depends on.
            setRetainInstance(true);
            // The lookups and casts before the try block have no guard, so the keys they name must
            // exist in this resource with the types they are cast to.
            addPreferencesFromResource(R.xml.pref_general);

            kitchenPrintConnectionMethodPref = findPreference("kitchenPrintConnectionMethod");
            sepDrawerConnectionMethodPref = findPreference("sepDrawerConnectionMethod");
            defaultPrinterSwitch = findPreference("default_printer_onoff");
            usePowaDefaultPrinterSwitch = findPreference("use_powa_as_default_printer_onoff");
            customDrawerKickPref = findPreference("custom_drawer_kick_onoff");
            findPreference("custom_sep_drawer_kick_code");
            printerAddressPref = findPreference("printer_address");

            printConnectionMethodPref = findPreference("printConnectionMethod");
            kitchenPrinterAddressPref = findPreference("kitchenPrinter_address");
            sepDrawerAddressPref = findPreference("sep_drawer_address");
            companyLogoPref = findPreference("company_logo");
            findPreference("currencyCode");

            // Clicks on these four go to onPreferenceClick. There a returned true starts a picker
            // and stops the preference's own edit dialog from opening.
            printerAddressPref.setOnPreferenceClickListener(this);
            kitchenPrinterAddressPref.setOnPreferenceClickListener(this);
            sepDrawerAddressPref.setOnPreferenceClickListener(this);
            companyLogoPref.setOnPreferenceClickListener(this);

            EditTextPreference pinPref = (EditTextPreference) findPreference("pin");
            // Limits PIN entry to 4 characters, which keeps a typed PIN within the validator's
            // rule that only PINs under 5 characters are accepted.
            pinPref.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

            defaultPrinterCheckBox = (CheckBoxPreference) findPreference("default_printer_onoff");
            usePowaCheckBox = (CheckBoxPreference) findPreference("use_powa_as_default_printer_onoff");
            // The dialog edit fields are kept so that onActivityResult can put a picked address or
            // logo path into them.
            printerAddressField = ((EditTextPreference) findPreference("printer_address")).getEditText();
            kitchenPrinterAddressField = ((EditTextPreference) findPreference("kitchenPrinter_address")).getEditText();
            sepDrawerAddressField = ((EditTextPreference) findPreference("sep_drawer_address")).getEditText();
            companyLogoField = ((EditTextPreference) findPreference("company_logo")).getEditText();

            // A preference missing from pref_general makes findPreference return null. The next
            // call on it throws, and every binding after that point is skipped, including the
            // three dedicated listeners at the end.
            try {

                // Each block below attaches the shared validator and calls it once with the stored
                // string, or "" if none is stored, so the summary shows the current value when the
                // screen opens. The result of that call is ignored, so a stored value the
                // validator rejects just leaves the summary untouched.
                Preference preference = findPreference("company_name");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("company_abn");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }

                // company_logo gets the validator here only to fill its summary; at the end of
                // this block its listener is replaced by CompanyLogoListener.
                preference = findPreference("company_logo");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("company_url");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("surcharge_text");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                // This key and discount_default use the validator's percentage rule, so a stored
                // value such as "0" brings up the range warning each time the screen opens.
                preference = findPreference("surcharge_percent");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("discount_default");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("custom_drawer_kick_code");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("tax_label");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("receipt_message");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("cardProcessor");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("currencyCode");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                // onPreferenceClick casts this preference to ListPreference. The validator
                // therefore sets its summary to the label of the stored entry, or to null when the
                // stored value matches no entry.
                preference = findPreference("printConnectionMethod");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                // Must come after customDrawerKickPref is found above, because the validator
                // enables or disables that preference from the printerType index during this call.
                preference = findPreference("printerType");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("printerRollType");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("kitchenPrinterRollType");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                // For an address the initial call only checks length: a stored address of 45
                // characters or more gets no summary.
                preference = findPreference("printer_address");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("kitchenPrintConnectionMethod");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("kitchenPrinterType");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("kitchenPrinter_address");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("sepDrawerConnectionMethod");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("sep_drawer_address");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("custom_sep_drawer_kick_code");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("pin");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    // For pin the validator gets "****" instead of the stored PIN. Being 4
                    // characters, it is accepted and the summary reads "****". The condition tests
                    // the preference object's own string form, not the stored PIN.
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("iconsperpage");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("exportDelimiter");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }
                preference = findPreference("exportTextDelimiter");
                // Set the listener to watch for value changes.
                preference.setOnPreferenceChangeListener(preferenceChangeValidator);
                // Trigger the listener immediately with the preference's current value.
                if (!preference.getKey().equals("pin")) {
                    preferenceChangeValidator.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
                } else {
                    if (preference.toString().length() > 0) {
                        preferenceChangeValidator.onPreferenceChange(preference, "****");
                    }
                }

                preference = findPreference("use_powa_as_default_printer_onoff");
                // The two printer switches and the logo each get their own listener built with
                // this fragment. They are set after the validator bindings, so for company_logo
                // this replaces the validator attached earlier.
                PowaDefaultPrinterListener powaPrinterListener = new PowaDefaultPrinterListener(this);
                preference.setOnPreferenceChangeListener(powaPrinterListener);

                preference = findPreference("default_printer_onoff");
                DefaultPrinterListener defaultPrinterListener = new DefaultPrinterListener(this);
                preference.setOnPreferenceChangeListener(defaultPrinterListener);

                preference = findPreference("company_logo");
                CompanyLogoListener companyLogoListener = new CompanyLogoListener(this);
                preference.setOnPreferenceChangeListener(companyLogoListener);
            } catch (NullPointerException npen) {
                // A preference missing from the layout ends the binding here
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The stored logo path is read on every start, so a logo saved through storeValue
            // shows again when the screen comes back.
            final String theImagePath = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("company_logo", "");
            try {
                File theLogoFile = new File(theImagePath);
                Drawable theDrawable = new BitmapDrawable(getResources(),
                        App.imageLoader.loadImageSync(Uri.fromFile(theLogoFile).toString()));
                companyLogoPref.setIcon(theDrawable);
            } catch (Exception ex) {
                // Any failure to load the stored file removes the icon rather than leaving an old
                // one in place.
                companyLogoPref.setIcon(null);
            }
            // Each start reports one screen view, named after the settings screen, to the app's
            // analytics tracker.
            App sxce = (App) getActivity().getApplication();
            // Get tracker.
            Tracker t = sxce.getTracker(App.TrackerId.APP_TRACKER);
            // Set screen name.
            t.setScreenName(getResources().getString(R.string.SettingsActivity));
            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }

        @Override
        public boolean onPreferenceClick(Preference pref) {
            Intent intent;
            String prefKey = pref.getKey();
            // equalsIgnoreCase lets "printer_Address" and "kitchenPrinter_Address" match the
            // lower-case keys printer_address and kitchenPrinter_address.
            if (prefKey.equalsIgnoreCase("printer_Address") || prefKey.equalsIgnoreCase("kitchenPrinter_Address")
                    || prefKey.equalsIgnoreCase("sep_drawer_address")) {
                // All three connection-method lists are parsed whichever address was clicked, so
                // each must hold an integer value; a non-number throws NumberFormatException out
                // of the click.
                ListPreference listPref = ((ListPreference) printConnectionMethodPref);
                listPref.getEntry();
                int primaryPrinterConnectionMethod = Integer.parseInt(listPref.getValue());
                listPref = ((ListPreference) kitchenPrintConnectionMethodPref);
                listPref.getEntry();
                int kitchenPrinterConnectionMethod = Integer.parseInt(listPref.getValue());
                listPref = ((ListPreference) sepDrawerConnectionMethodPref);
                listPref.getEntry();
                int sepDrawerConnectionMethod = Integer.parseInt(listPref.getValue());
                // connectionMethod would stay 0 only for a key matching none of the three, which
                // the outer test already excludes.
                int connectionMethod = 0;
                if (prefKey.equalsIgnoreCase("printer_Address")) {
                    connectionMethod = primaryPrinterConnectionMethod;
                } else if (prefKey.equalsIgnoreCase("kitchenPrinter_Address")) {
                    connectionMethod = kitchenPrinterConnectionMethod;
                } else if (prefKey.equalsIgnoreCase("sep_drawer_address")) {
                    connectionMethod = sepDrawerConnectionMethod;
                }

                // Method 1 opens the Bluetooth picker and method 2 the USB picker. Request codes
                // 1, 2 and 3 stand for printer, kitchen printer and drawer, so onActivityResult
                // knows which preference to fill. For example, a kitchen printer whose list holds
                // "1" starts the Bluetooth picker with code 2.
                if (connectionMethod == 1) {
                    int resultsReq = 0;
                    if (pref.getKey().equals("printer_address")) {
                        resultsReq = 1;
                    } else if (pref.getKey().equals("kitchenPrinter_address")) {
                        resultsReq = 2;
                    } else if (pref.getKey().equals("sep_drawer_address")) {
                        resultsReq = 3;
                    }
                    // onActivityResult reads the chosen address from the device_address extra of
                    // this picker's result.
                    intent = new Intent(getActivity(), BluetoothDevicePickerActivity.class);
                    startActivityForResult(intent, resultsReq);
                    return true;
                } else if (connectionMethod == 2) {
                    int resultsReq = 0;
                    if (pref.getKey().equals("printer_address")) {
                        resultsReq = 1;
                    } else if (pref.getKey().equals("kitchenPrinter_address")) {
                        resultsReq = 2;
                    } else if (pref.getKey().equals("sep_drawer_address")) {
                        resultsReq = 3;
                    }
                    // With a POWA device connected the USB picker is not opened. The click still
                    // counts as handled, so the address's edit dialog does not open either.
                    if (isPowaConnected) {
                        Toast toast = Toast.makeText(App.context, "USB on POWA is not currently available",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    } else {
                        intent = new Intent(getActivity(), UsbDevicePickerActivity.class);
                        startActivityForResult(intent, resultsReq);
                    }
                    return true;
                }
            } else if (pref.getKey().equals("company_logo")) {
                Intent picIntent = new Intent();
                picIntent.setType("image/*");
                // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE gives a URI whose access can be
                // persisted, which case 4 of onActivityResult then takes. Older releases fall back
                // to GET_CONTENT.
                if (!legacyAndroid) {
                    picIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    picIntent.addCategory(Intent.CATEGORY_OPENABLE);
                } else {
                    picIntent.setAction(Intent.ACTION_GET_CONTENT);
                }
                picIntent.setType("image/*");
                // Request code 4 routes the result to the image branch of onActivityResult;
                // returning true keeps the logo's text dialog from opening.
                startActivityForResult(
                        Intent.createChooser(picIntent,
                                getResources().getString(R.string.select_image)),
                        4);
                return true;
            }
            // Returning false lets the preference open its normal edit dialog. This happens for
            // any address whose connection method is neither 1 nor 2, so the address can be typed
            // by hand.
            return false;
        }
    }
}
