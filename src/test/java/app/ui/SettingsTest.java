package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen opened from the register: values typed into it are checked, stored and
 * read back by the register.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<RegisterActivity> registerController;
    private SettingsActivity activity;
    private PreferenceFragment settings;
    private Intent opened;

    @Before
    public void openSettingsFromTheRegister() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        registerController = Robolectric.buildActivity(RegisterActivity.class).setup().visible();
        RegisterActivity register = registerController.get();
        shadowOf(register).clickMenuItem(R.id.menu_settings);
        opened = shadowOf(register).getNextStartedActivity();
        activity = Robolectric.buildActivity(SettingsActivity.class, opened).setup().visible().get();
        ShadowLooper.idleMainLooper();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("generalPreferenceFragment");
    }

    /** Taps the row of the preference with that key, as a user does. */
    private void tap(String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no row for " + key);
    }

    /** Taps a text setting, types into its dialog and presses OK. */
    private void type(String key, String text) {
        tap(key);
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences stored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typedSettingsAreStoredAndReachTheRegister() {
        type("company_name", "Bean There Cafe");
        type("tax_label", "GST");
        type("surcharge_percent", "12.5");

        assertEquals("Bean There Cafe", stored().getString("company_name", ""));
        assertEquals("GST", settings.findPreference("tax_label").getSummary());
        assertEquals("12.5", stored().getString("surcharge_percent", ""));

        registerController.pause().resume();
        assertEquals("Bean There Cafe", RegisterActivity.header);
        assertEquals("GST", RegisterActivity.taxLabel);
        assertEquals("0.125", RegisterActivity.surchargeRate.toString());
    }

    @Test
    public void categoryBarTickedShowsOnReturnToTheRegister() {
        RegisterActivity register = registerController.get();
        assertEquals(View.GONE, register.findViewById(R.id.recyclerView).getVisibility());
        tap("menuCategoryNav");
        activity.finish();
        shadowOf(register).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, register.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void surchargeOutsideTheRangeIsRefused() {
        type("surcharge_percent", "10");
        type("surcharge_percent", "0");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pref_warn_percent_range),
                ShadowToast.getTextOfLatestToast());
        type("surcharge_percent", "100.5");

        assertEquals("10", stored().getString("surcharge_percent", ""));
        assertEquals("10", settings.findPreference("surcharge_percent").getSummary());
    }

    @Test
    public void bluetoothPrinterPickedFromTheAddressRowIsStored() {
        tap("printConnectionMethod");
        ((AlertDialog) ((ListPreference) settings.findPreference("printConnectionMethod")).getDialog())
                .getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("1", stored().getString("printConnectionMethod", ""));

        tap("printer_address");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothDevicePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("device_address", "00:11:22:33:44:55"));
        ShadowLooper.idleMainLooper();

        assertEquals("00:11:22:33:44:55", stored().getString("printer_address", ""));
        assertEquals("00:11:22:33:44:55", settings.findPreference("printer_address").getSummary());
    }

    @Test
    public void theTwoDefaultPrinterSwitchesExcludeEachOther() {
        CheckBoxPreference printReceipts = (CheckBoxPreference) settings.findPreference("default_printer_onoff");
        CheckBoxPreference builtIn = (CheckBoxPreference) settings.findPreference("use_powa_as_default_printer_onoff");

        tap("default_printer_onoff");
        assertTrue(printReceipts.isChecked());
        assertFalse(builtIn.isEnabled());
        assertTrue(builtIn.isChecked());

        tap("default_printer_onoff");
        assertTrue(builtIn.isEnabled());
        tap("use_powa_as_default_printer_onoff");
        assertFalse(stored().getBoolean("use_powa_as_default_printer_onoff", true));
        assertFalse(printReceipts.isEnabled());
        assertFalse(printReceipts.isChecked());
    }
}
