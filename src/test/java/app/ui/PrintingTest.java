package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.starioextmanager.StarIoExtManager;

import de.greenrobot.event.EventBus;

/**
 * Receipts from the register reaching a stand-in printer over each transport.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    static final String[][] RECEIPT = {
            {"Receipt: 1042", ""},
            {" Item              Qty   Price   Total"},
            {" Flat white        2.0    4.00    8.00", " Muffin            1.0    3.50    3.50"},
            {"Total                           11.50"}};

    @After
    public void closeConnections() {
        PrinterConnection2.getInstance().disconnect();
        ReflectionHelpers.setStaticField(App.class, "starManager", null);
    }

    /** A stand-in Star printer port that keeps what is written and reports a set status. */
    static final class StandInStarPort extends StarIOPort {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final StarPrinterStatus status = new StarPrinterStatus();

        @Override public void writePort(byte[] data, int offset, int length) { written.write(data, offset, length); }
        @Override public int readPort(byte[] data, int offset, int length) { return 0; }
        @Override protected void a() { }
        @Override public StarPrinterStatus retreiveStatus() { return status; }
        @Override public StarPrinterStatus beginCheckedBlock() { return status; }
        @Override public StarPrinterStatus endCheckedBlock() { return status; }
        @Override public Map<String, String> getFirmwareInformation() { return null; }
        @Override public Map<String, Boolean> getDipSwitchInformation() { return null; }
        @Override public void setEndCheckedBlockTimeoutMillis(int millis) { }
        @Override public void setHoldPrintTimeoutMillis(int millis) { }
    }

    /** Hands App's shared Star port the stand-in. */
    static StandInStarPort standInStarPort() {
        final StandInStarPort port = new StandInStarPort();
        ReflectionHelpers.setStaticField(App.class, "starManager", new StarIoExtManager(StarIoExtManager.Type.Standard,
                "TCP:127.0.0.1", "", 1000, RuntimeEnvironment.getApplication()) {
            @Override
            public StarIOPort getPort() {
                return port;
            }
        });
        return port;
    }

    static void settings(String type, String method, String address) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("printerType", type).putString("printConnectionMethod", method)
                .putString("printer_address", address).putString("company_name", "Espresso Bar").commit();
    }

    /** Waits until the print jobs queued so far have run. */
    public static void awaitPrintJobs() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    static String readAvailable(InputStream in) throws Exception {
        byte[] data = new byte[in.available()];
        int length = in.read(data);
        return new String(data, 0, Math.max(length, 0), "ISO-8859-1");
    }

    static void assertReceipt(String printed) {
        assertTrue(printed, printed.contains("Flat white        2.0    4.00    8.00"));
        assertTrue(printed, printed.contains("Muffin            1.0    3.50    3.50"));
        assertTrue(printed, printed.contains("Total                           11.50"));
    }

    /** A stand-in network printer on 127.0.0.1:9100 that keeps what one connection sends. */
    static String printOverNetwork(String type) throws Exception {
        settings(type, "0", "127.0.0.1");
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            printer.setSoTimeout(20000);
            RegisterActivity.startPrintReceiptExtended(RECEIPT);
            String printed = printed(printer);
            awaitPrintJobs();
            return printed;
        }
    }

    /** What the stand-in printer on 127.0.0.1 receives over one connection. */
    static String printed(ServerSocket printer) throws Exception {
        try (Socket connection = printer.accept()) {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                received.write(buffer, 0, n);
            }
            return received.toString("ISO-8859-1");
        }
    }

    /**
     * A stand-in Star LAN printer on 127.0.0.1 as StarIO's TCP port uses one: it answers the
     * search on UDP 22222 with its model, keeps what port 9100 receives and answers each status
     * request on port 9101 with its 9-byte status: online, with the ETB counter (cleared by
     * ESC RS E, raised by each ETB outside raster rows) that StarIO's checked block waits for.
     */
    static String printOverStarLan(String type) throws Exception {
        settings(type, "0", "127.0.0.1");
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket search = new DatagramSocket(22222, local);
                ServerSocket data = new ServerSocket(9100, 1, local);
                ServerSocket status = new ServerSocket(9101, 1, local)) {
            search.setSoTimeout(20000);
            data.setSoTimeout(20000);
            status.setSoTimeout(100);
            RegisterActivity.startPrintReceiptExtended(RECEIPT);
            DatagramPacket request = new DatagramPacket(new byte[512], 512);
            search.receive(request);
            byte[] answer = new byte[64];
            System.arraycopy("TSP654".getBytes("ISO-8859-1"), 0, answer, 36, 6);
            search.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            int[] parsed = new int[2]; // bytes parsed, ETB counter
            try (Socket connection = data.accept()) {
                connection.setSoTimeout(50);
                while (true) {
                    Socket asker;
                    try {
                        asker = status.accept();
                    } catch (SocketTimeoutException idle) {
                        if (!receive(connection.getInputStream(), received, parsed)) {
                            break;
                        }
                        continue;
                    }
                    try (Socket statusConnection = asker) {
                        statusConnection.setSoTimeout(5000);
                        new DataInputStream(statusConnection.getInputStream()).readFully(new byte[51]);
                        receive(connection.getInputStream(), received, parsed);
                        statusConnection.getOutputStream().write(new byte[] {0x23, (byte) 0x86, 0, 0, 0, 0, 0,
                                (byte) (parsed[1] << 1), 0});
                    }
                }
            }
            awaitPrintJobs();
            return received.toString("ISO-8859-1");
        }
    }

    /** Takes what has come in; false once the connection is closed. */
    static boolean receive(InputStream in, ByteArrayOutputStream received, int[] parsed) throws Exception {
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                received.write(buffer, 0, n);
            }
            return false;
        } catch (SocketTimeoutException nothingMore) {
            byte[] bytes = received.toByteArray();
            int i = parsed[0];
            while (i < bytes.length) {
                if (bytes[i] == 0x17) {
                    parsed[1]++;
                } else if (bytes[i] == 0x1b && i + 3 < bytes.length && bytes[i + 1] == 0x1e && bytes[i + 2] == 'E') {
                    parsed[1] = 0;
                    i += 3;
                } else if (bytes[i] == 'b' && i + 2 < bytes.length) {
                    i += 2 + (bytes[i + 1] & 0xff) + (bytes[i + 2] & 0xff) * 256;
                }
                i++;
            }
            parsed[0] = i;
            return true;
        }
    }

    /** The register on the sample menu, as a new user starts it. */
    public static RegisterActivity register() {
        DatabaseBackupHelper.loadSampleMenu();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        CheckoutTest.settle();
        return register;
    }

    /** Sells the grid's first product, pressing the checkout's buttons given; the last one pays the whole total. */
    public static void sell(RegisterActivity register, int... buttons) {
        GridView grid = (GridView) register.findViewById(R.id.productList);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        CheckoutTest.settle();
        register.findViewById(R.id.checkout).performClick();
        CheckoutTest.settle();
        for (int button : buttons) {
            register.getFragmentManager().findFragmentByTag("Checkout").getView().findViewById(button).performClick();
        }
        CheckoutTest.settle();
    }

    @Test
    public void cashSalesSendTheReceiptWithItsFooterOnceAndKickTheDrawer() throws Exception {
        settings("0", "0", "127.0.0.1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("default_printer_onoff", true).putString("receipt_message", "Thanks, see you soon").commit();
        RegisterActivity register = register();
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            printer.setSoTimeout(20000);
            sell(register, R.id.checkoutCash);
            String receipt = printed(printer);
            assertEquals(receipt, 1, receipt.split("Thanks, see you soon", -1).length - 1);
            printed(printer); // the kitchen ticket, on the receipt printer while no kitchen printer is set up
            assertEquals("\u001bp\u0001\u0019\u00fa", printed(printer));

            prefs.edit().putBoolean("custom_drawer_kick_onoff", true).putString("custom_drawer_kick_code", "7").commit();
            sell(register, R.id.checkoutReceiptNone, R.id.checkoutCash);
            assertEquals("\u0007", printed(printer));

            // receipts off: the separate drawer, here on the same stand-in, takes its own code
            prefs.edit().putBoolean("default_printer_onoff", false).putString("sep_drawer_address", "127.0.0.1")
                    .putString("custom_sep_drawer_kick_code", "26").commit();
            sell(register, R.id.checkoutCash);
            assertEquals("\u001a", printed(printer));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receiptReachesStarLanPrinterAsRasterLines() throws Exception {
        PostedEvents posted = new PostedEvents();
        EventBus.getDefault().register(posted);
        String printed;
        try {
            printed = printOverStarLan("3");
        } finally {
            EventBus.getDefault().unregister(posted);
        }
        assertEquals(0, posted.events.size());
        // each line is drawn into its own raster image, on the 80 mm roll
        ReceiptPrinter2 lines = new ReceiptPrinter2();
        lines.getSetFontCommand(3);
        for (String line : new String[] {RECEIPT[2][0], RECEIPT[2][1], RECEIPT[3][0]}) {
            String raster = new String(lines.toBytes(line), "ISO-8859-1");
            assertTrue(raster.indexOf('b') >= 0 && printed.contains(raster));
        }
    }

    @Test
    public void receiptReachesNetworkPrinterWithEachTextCommandSet() throws Exception {
        for (String type : new String[] {"0", "1", "2", "6"}) {
            assertReceipt(printOverNetwork(type));
        }
        // ESC/POS sets cut the paper at the end of the receipt
        assertTrue(printOverNetwork("0").endsWith("\u001b\u0064\u0003\u001d\u0056\u0042\u0000"));
    }

    @Test
    public void receiptReachesBondedBluetoothPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        settings("0", "1", "00:11:22:AA:BB:CC");
        RegisterActivity.startPrintReceiptExtended(RECEIPT);
        awaitPrintJobs();
        BluetoothSocket socket = ReflectionHelpers.getStaticField(PrinterConnection2.class, "bluetoothSocket");
        assertReceipt(readAvailable(shadowOf(socket).getOutputStreamSink()));
    }

    /** Attaches a USB printer with a bulk OUT endpoint, with permission granted. */
    static void attachUsbPrinter() {
        UsbEndpoint bulkOut = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint bulkIn = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        attachUsbPrinter(bulkIn, bulkOut);
    }

    /** Attaches a USB printer with the given endpoints, with permission granted. */
    static void attachUsbPrinter(UsbEndpoint... endpoints) {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(endpoints);
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {printerInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0519, 0x0003, 0, 0, 0, "Star",
                "TSP100", "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    @Test
    public void receiptReachesUsbPrinterByBulkTransfer() throws Exception {
        attachUsbPrinter();
        settings("0", "2", "/dev/bus/usb/001/002");
        RegisterActivity.startPrintReceiptExtended(RECEIPT);
        awaitPrintJobs();
        UsbDeviceConnection connection = ReflectionHelpers.getStaticField(PrinterConnection2.class, "usbConnection");
        assertReceipt(readAvailable(shadowOf(connection).getOutgoingDataStream()));
    }

    @Test
    public void receiptReachesUsbPrinterWithOnlyABulkOutEndpoint() throws Exception {
        attachUsbPrinter(new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0));
        settings("0", "2", "/dev/bus/usb/001/002");
        RegisterActivity.startPrintReceiptExtended(RECEIPT);
        awaitPrintJobs();
        UsbDeviceConnection connection = ReflectionHelpers.getStaticField(PrinterConnection2.class, "usbConnection");
        assertReceipt(readAvailable(shadowOf(connection).getOutgoingDataStream()));
    }

    @Test
    public void receiptReachesSharedStarPort() throws Exception {
        StandInStarPort port = standInStarPort();
        settings("4", "0", "");
        RegisterActivity.startPrintReceiptExtended(RECEIPT);
        awaitPrintJobs();
        assertReceipt(port.written.toString("ISO-8859-1"));

        // type 5 renders every text line (eight here) and the end feed into a Star raster image
        port.written.reset();
        settings("5", "0", "");
        RegisterActivity.startPrintReceiptExtended(RECEIPT);
        awaitPrintJobs();
        String[] rasters = port.written.toString("ISO-8859-1").split("\u001b\u001dS\u0001", -1);
        assertEquals(9, rasters.length - 1);
    }

    @Test
    public void starTypeChosenInSettingsPrintsOnceTheRegisterIsBack() throws Exception {
        StandInStarPort port = new StandInStarPort();
        ReflectionHelpers.setStaticField(App.class, "starManager", new StarIoExtManager(StarIoExtManager.Type.Standard,
                "TCP:127.0.0.1", "", 1000, RuntimeEnvironment.getApplication()) {
            boolean connected;
            @Override public boolean connect() { return connected = true; }
            @Override public StarIOPort getPort() { return connected ? port : null; }
        });
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        shadowOf(register.get()).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(register.get()).getNextStartedActivity()).setup().visible().get();
        register.pause().stop();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("generalPreferenceFragment");
        ListPreference type = (ListPreference) fragment.findPreference("printerType");
        ListView rows = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            if (rows.getAdapter().getItem(row) == type) {
                rows.performItemClick(null, row, row);
            }
        }
        ShadowLooper.idleMainLooper();
        ((AlertDialog) type.getDialog()).getListView().performItemClick(null, 4, 4); // "4", the Star port
        ShadowLooper.idleMainLooper();
        settings.finish();
        register.restart().resume();
        awaitPrintJobs();
        RegisterActivity.startPrintReceiptExtended(RECEIPT);
        awaitPrintJobs();
        assertReceipt(port.written.toString("ISO-8859-1"));
    }

    @Test
    public void starPrinterWithCoverOpenReportsItAfterPrinting() throws Exception {
        StandInStarPort port = standInStarPort();
        port.status.coverOpen = true;
        PostedEvents posted = new PostedEvents();
        EventBus.getDefault().register(posted);
        try {
            settings("4", "0", "");
            RegisterActivity.startPrintReceiptExtended(RECEIPT);
            awaitPrintJobs();
        } finally {
            EventBus.getDefault().unregister(posted);
        }
        assertEquals(2, posted.events.size());
        assertEquals(4, ((PrinterEvent) posted.events.get(0)).code);
        assertEquals(1, ((PrinterEvent) posted.events.get(1)).code);
    }

    @Test
    public void bluetoothPickerReturnsTappedDeviceAddress() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("TSP143");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        BluetoothDevicePickerActivity picker = Robolectric.buildActivity(BluetoothDevicePickerActivity.class).setup().get();
        ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("00:11:22:AA:BB:CC", shadowOf(picker).getResultIntent().getStringExtra("device_address"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void starQrCodeJobSelectsModelAndCorrectionAndPrintsTheCode() {
        for (ReceiptPrinterInterface commands : new ReceiptPrinterInterface[] {new StarLineCommands(), new StarPrinterCommands()}) {
            String job = new String(commands.buildTextJob("http://cafe"), java.nio.charset.StandardCharsets.ISO_8859_1);
            assertEquals("\u001b\u001dyS0\u0002\u001b\u001dyS1\u0003\u001b\u001dyD1\u0000\u000b\u0000http://cafe\u001b\u001dyP\n", job);
        }
    }

    /** Walks the raster commands; each must be followed by exactly the data it announces. */
    @Test
    public void rasterCommandsCarryTheLengthsTheyAnnounce() {
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(20, 1200, android.graphics.Bitmap.Config.ARGB_8888);
        image.eraseColor(android.graphics.Color.WHITE);
        for (int y = 0; y < 3; y++) {
            image.setPixel(2, y, android.graphics.Color.BLACK);
            image.setPixel(2, 1199 - y, android.graphics.Color.BLACK);
        }
        byte[] esc = new BitmapRasterizer(image, false, 150).toEscRaster();
        int rows = 0;
        int i = 0;
        while (i < esc.length) {
            if (esc[i] == 'b') {
                rows++;
                i += 3 + (esc[i + 1] & 0xff);
            } else {
                i += esc[i + 7] == 0 ? 8 : 9;
            }
        }
        assertEquals(esc.length, i);
        assertEquals(6, rows);
        byte[] star = new BitmapRasterizer(image, false, 150).toStarRaster();
        rows = 0;
        i = 0;
        while (i < star.length) {
            assertEquals(0x1b, star[i]);
            if (star[i + 1] == 0x1d) {
                rows++;
                i += 9 + (star[i + 4] & 0xff);
            } else {
                i += 3;
            }
        }
        assertEquals(star.length, i);
        assertEquals(6, rows);
    }

    @Test
    public void usbPickerListsAttachedPrinterAndReturnsItsDeviceName() {
        attachUsbPrinter();
        UsbDevicePickerActivity picker = Robolectric.buildActivity(UsbDevicePickerActivity.class).setup().get();
        picker.findViewById(R.id.button_scan).performClick();
        ListView found = (ListView) picker.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals("/dev/bus/usb/001/002", shadowOf(picker).getResultIntent().getStringExtra("device_address"));
    }

    @Test
    public void unreachableStarPrinterPostsConnectFailure() throws Exception {
        settings("4", "0", "127.0.0.1");
        PostedEvents posted = new PostedEvents();
        EventBus.getDefault().register(posted);
        try {
            new StarConnectTask(App.getInstance()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            awaitPrintJobs();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } finally {
            EventBus.getDefault().unregister(posted);
        }
        // the listener hears the failed connect, then the task reports it
        assertEquals(2, posted.events.size());
        for (Object event : posted.events) {
            assertEquals(1, ((StarEvent) event).code);
        }
        assertTrue(App.getPort() == null && !App.starPrinterOnline);
    }

    /** Receives what the program posts on the bus. */
    public static final class PostedEvents {
        final List<Object> events = new ArrayList<Object>();

        public void onEvent(PendingItem event) {
            events.add(event);
        }

        public void onEvent(PrinterEvent event) {
            events.add(event);
        }

        public void onEvent(StarEvent event) {
            events.add(event);
        }
    }

    @Test
    public void unreachablePrinterReportsConnectFailureAfterEachOfFiveAttempts() throws Exception {
        PostedEvents posted = new PostedEvents();
        EventBus.getDefault().register(posted);
        try {
            settings("0", "0", "127.0.0.1");
            RegisterActivity.startPrintReceiptExtended(RECEIPT);
            awaitPrintJobs();
        } finally {
            EventBus.getDefault().unregister(posted);
        }
        assertEquals(5, posted.events.size());
        String message = ((PendingItem) posted.events.get(0)).text;
        assertTrue(message.length() > 0);
        for (Object event : posted.events) {
            assertEquals(message, ((PendingItem) event).text);
        }
    }
}
