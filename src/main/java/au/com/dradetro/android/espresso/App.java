package au.com.dradetro.android.espresso;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.ui.PowaCallbackHandler;

import com.calbelia.android.sdk.powapos.PowaPOS;
import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.drivers.s10.PowaS10Scanner;
import com.calbelia.android.sdk.powapos.drivers.tseries.PowaTSeries;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.starioextension.starioextmanager.StarIoExtManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.StarConnectTask;
import app.ui.StarPrinterListener;
import de.greenrobot.event.EventBus;

/**
 * The application: holds the shared context, the event bus, the image loader, the analytics
 * trackers and the state of the attached printers and scanners.
 */
public class App extends Application {
    private static final String TAG = "App";

    public enum TrackerId { APP_TRACKER }

    public static App instance;
    public static Context context;
    public static ImageLoader imageLoader;
    public static boolean debugMode;
    public static boolean allowPrint;
    public static boolean printerConnected;
    public static boolean powaConnected;
    public static boolean scannerConnected;
    public static boolean builtInPrinter;
    public static boolean starPrinterOnline;
    public static boolean starScannerConnected;

    private final HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    private static PowaPOS powa;
    private static List<PowaDeviceObject> scanners = new ArrayList<>();
    private static PowaDeviceObject selectedScanner;
    /** The Star printer's manager, made on first use from the printer settings. */
    static StarIoExtManager starManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        debugMode = (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // The POS hardware: the T-series MCU (printer, cash drawer) and the S10 scanner, whose
        // events PowaCallbackHandler posts on the bus.
        powa = new PowaPOS(this, new PowaCallbackHandler(this));
        powa.addPeripheral(new PowaTSeries(this));
        powa.addPeripheral(new PowaS10Scanner(this));
        // The Star command sets (printer types "4" and "5") print through the shared Star port.
        String printerType = PreferenceManager.getDefaultSharedPreferences(this).getString("printerType", "1");
        if (printerType.equals("4") || printerType.equals("5")) {
            new StarConnectTask(this).execute();
        }
    }

    /** The POS hardware SDK. */
    public static PowaPOS getPowa() {
        return powa;
    }

    public static List<PowaDeviceObject> getScanners() {
        return scanners;
    }

    public static void setScanners(List<PowaDeviceObject> list) {
        scanners = list;
    }

    public static PowaDeviceObject getSelectedScanner() {
        return selectedScanner;
    }

    public static void setSelectedScanner(PowaDeviceObject scanner) {
        selectedScanner = scanner;
    }

    /** Drops the link to the POS hardware, as when it is not the default printer. */
    public void disconnect() {
        powa.dispose();
    }

    /** Resets the POS printer, as when it is not the default printer. */
    public void resetPrinter() {
        powa.getPrinter().resetPrinter();
    }

    public static App getInstance() {
        return instance;
    }

    public static EventBus getBus() {
        return EventBus.getDefault();
    }

    public synchronized Tracker getTracker(TrackerId id) {
        Tracker tracker = trackers.get(id);
        if (tracker == null) {
            tracker = new Tracker(id.name());
            trackers.put(id, tracker);
        }
        return tracker;
    }

    /** Logs the calling method's name, as the callbacks use it to trace their calls. */
    public static void log() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            Log.d(TAG, stack[1].getClassName() + "." + stack[1].getMethodName());
        }
    }

    /**
     * The manager of the Star printer at the settings' printer address, over the settings'
     * connection method (0 network, 1 Bluetooth, 2 USB). StarPrinterListener hears its states.
     */
    public static synchronized StarIoExtManager getStarManager() {
        if (starManager == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String address = prefs.getString("printer_address", "");
            String portName;
            switch (Integer.parseInt(prefs.getString("printConnectionMethod", "0"))) {
                case 1:
                    portName = "BT:" + address;
                    break;
                case 2:
                    portName = "USB:" + address;
                    break;
                default:
                    portName = "TCP:" + address;
                    break;
            }
            starManager = new StarIoExtManager(StarIoExtManager.Type.Standard, portName, "", 10000, context);
            starManager.setListener(new StarPrinterListener(instance));
        }
        return starManager;
    }

    /** The Star printer's shared port; null until StarConnectTask has connected it. */
    public static StarIOPort getPort() {
        return getStarManager().getPort();
    }

    /** The lock that every write to the shared Star port holds. */
    public static Object getLock() {
        return getStarManager().getLock();
    }
}
