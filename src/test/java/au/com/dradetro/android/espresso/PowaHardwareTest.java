package au.com.dradetro.android.espresso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calbelia.android.sdk.powapos.common.communication.PowaSimSocketConn;
import com.calbelia.android.sdk.powapos.drivers.tseries.PowaTSeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.ui.AppEvent;
import app.ui.PrintingTest;

/**
 * The POS hardware as the app joins it: App's SDK with a T-series driver pointed by the settings
 * at the stand-in device, PowaCallbackHandler turning its callbacks into AppEvents.
 */
@RunWith(RobolectricTestRunner.class)
public class PowaHardwareTest {
    private TSeriesStandIn device;
    private final Events events = new Events();

    public static class Events {
        final List<AppEvent> received = new ArrayList<>();

        public void onEvent(AppEvent event) {
            received.add(event);
        }

        boolean has(int code, boolean selected) {
            for (AppEvent event : received) {
                if (event.code == code && event.selected == selected) return true;
            }
            return false;
        }
    }

    @Before
    public void connect() throws Exception {
        device = new TSeriesStandIn();
        App app = (App) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PowaSimSocketConn.HOST_SETTING, "127.0.0.1")
                .putString(PowaSimSocketConn.PORT_SETTING, String.valueOf(device.port())).commit();
        App.getBus().register(events);
        App.getPowa().addPeripheral(new PowaTSeries(app));
        waitFor(() -> App.powaConnected && events.has(0, true));
    }

    @After
    public void disconnect() throws Exception {
        App.getBus().unregister(events);
        App.getInstance().disconnect();
        device.close();
    }

    @Test
    public void printedReportReachesThePrinter() throws Exception {
        // The built-in printer is the default ("use_powa_as_default_printer_onoff" left at true).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("displayReportIntro", false).commit();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().visible().get();
        ReportActivity.ReportListFragment drawer = (ReportActivity.ReportListFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragreportnav);
        drawer.onListItemClick(drawer.getListView(), null, 5, 5); // the drawer reconciliation
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.actualCash)).setText("12.50");
        ((EditText) activity.findViewById(R.id.adjustmentNote)).setText("Sam");
        ((CheckBox) activity.findViewById(R.id.printAdjustmentReport)).setChecked(true);
        activity.findViewById(R.id.btnPostCashAdjustment).performClick();

        waitFor(() -> events.has(1, true));
        String printed = new String(device.received(TSeriesStandIn.PRINTER), StandardCharsets.ISO_8859_1);
        for (String line : new String[]{"Drawer Reconciliation", "Cash adjustment", "$12.50", "Sam"}) {
            assertTrue(printed, printed.contains(line));
        }
    }

    @Test
    public void registerSalesPrintOnTheDeviceAndACashOneOpensItsDrawer() throws Exception {
        // The built-in printer is the default ("use_powa_as_default_printer_onoff" left at true).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("default_printer_onoff", true).commit();
        RegisterActivity register = PrintingTest.register();
        PrintingTest.sell(register, R.id.checkoutCard);
        assertFalse(drawerOpen());
        waitFor(() -> new String(device.received(TSeriesStandIn.PRINTER), StandardCharsets.ISO_8859_1).contains("Flat white"));
        PrintingTest.sell(register, R.id.checkoutCash);
        assertTrue(drawerOpen());
    }

    /** The drawer's status the device reports once the print and drawer jobs queued so far have run. */
    private boolean drawerOpen() throws Exception {
        PrintingTest.awaitPrintJobs();
        events.received.clear();
        App.getPowa().getCashDrawer().requestCashDrawerStatus();
        waitFor(() -> events.has(12, false) || events.has(12, true));
        return events.has(12, true);
    }

    @Test
    public void cashDrawerOpensAndReportsOpen() throws Exception {
        waitFor(() -> events.has(12, false));

        App.getPowa().getCashDrawer().openCashDrawer();
        App.getPowa().getCashDrawer().requestCashDrawerStatus();

        waitFor(() -> events.has(12, true));
        byte[] commands = device.received(TSeriesStandIn.CASH_DRAWER);
        assertEquals(0x01, commands[commands.length - 2]);
    }

    @Test
    public void scannedCodeReachesTheListenerAndACutFrameDoesNot() throws Exception {
        byte[] report = TSeriesStandIn.scanReport("9300675032247");
        byte[] cut = new byte[report.length + 5];
        cut[0] = (byte) (cut.length + 4);
        cut[2] = TSeriesStandIn.HID;
        System.arraycopy(TSeriesStandIn.scanReport("1111111111116"), 0, cut, 5, report.length);
        device.sendBytes(cut);
        device.send(TSeriesStandIn.HID, TSeriesStandIn.DATA, report);

        waitFor(() -> events.has(14, true));
        List<String> scans = new ArrayList<>();
        for (AppEvent event : events.received) {
            if (event.code == 14) scans.add(event.label);
        }
        assertEquals("[9300675032247]", scans.toString());
    }

    @Test
    public void droppedConnectionClearsPowaConnected() throws Exception {
        events.received.clear();
        device.sendBytes(new byte[]{(byte) 0xFF});

        waitFor(() -> events.has(5, true));
        assertFalse(App.powaConnected);
        assertFalse(App.scannerConnected);
    }

    @Test
    public void disconnectingClosesTheConnectionToTheDevice() throws Exception {
        App.getInstance().disconnect();
        waitFor(device::ended);
    }

    @Test
    public void aPairedDeviceWithoutANameDoesNotStopTheConnection() throws Exception {
        // A paired Bluetooth printer whose name the adapter does not know, when the device connects
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC")));
        disconnect();
        events.received.clear();
        connect();
        assertTrue(App.getScanners().isEmpty());
    }

    /** Runs the main thread's queue, where the SDK delivers its callbacks, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
