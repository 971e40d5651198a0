package com.calbelia.android.sdk.powapos;

import android.content.Context;

import com.calbelia.android.sdk.powapos.core.abstracts.PowaPeripheral;

import java.lang.reflect.Constructor;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Base class to configure the connection between an Android Device and the PowaPOS Cable
 */
abstract class PowaPOSConfig {

    /** Cash drawer class path key for options dictionary */
    public static final String CASH_DRAWER_CLASS_PATH = "cash_drawer";

    /** MCU class path key for options dictionary */
    public static final String MCU_CLASS_PATH = "mcu";

    /** Printer class path key for options dictionary  */
    public static final String PRINTER_CLASS_PATH = "printer";

    /** Scanner class path key for options dictionary  */
    public static final String SCANNER_CLASS_PATH = "scanner";

    /** Logging tag */
    protected static final String TAG = "PowaConfig";

    /** options available when configuring */
    protected Dictionary<String, String> options = new Hashtable<String, String>() {
        private static final long serialVersionUID = 1L;
        {
            // All four keys exist from the start, so getOption returns null only for names outside
            // this set.
            put(SCANNER_CLASS_PATH, "");
            put(MCU_CLASS_PATH, "");
            put(PRINTER_CLASS_PATH, "");
            put(CASH_DRAWER_CLASS_PATH, "");
        }
    };

    /** Context variable */
    protected Context context;

    /** PowaPOS SDK object */
    protected PowaPOS powaPOS;

    /** Loaded enum for successfull and unsuccessfull loading */
    public enum Loaded {
        SUCCESS,
        ERROR
    }

    /**
     * Gets a class instance of the PowaPOS SDK
     * @return PowaPOS object
     */
    public PowaPOS getPowaPOS() {
        // Returns the instance given to the constructor; setupSDK registers every driver it
        // creates on it.
        return powaPOS;
    }

    /**
     * Sets the context and object of the SDK
     * @param context Context
     * @param sdk object of the PowaPOS SDK class
     */
    public PowaPOSConfig(Context context, PowaPOS sdk) {
        this.context = context;
        powaPOS = sdk;
    }

    /**
     * Retrieves an option from the options dictionary
     * @param optionName Name of the option to be retrieved
     * @return value of the Option or null
     */
    public String getOption(String optionName) {
        return options.get(optionName);
    }

    /**
     * Subclasses must implement this function to setup their own SDK objects
     */
    public abstract void createSDK();

    /**
     * Create a PowaPOS SDK instance to connect to the cable
     */
    protected void setupSDK() {
        // Each driver is built by reflection from the class name in options, and a null result
        // means that peripheral is skipped.
        Object scannerDriver = null;
        Object mcuDriver = null;
        Object printerDriver = null;
        Object cashDrawerDriver = null;

        //mcu is created first
        mcuDriver = createPeripheralDriver(getOption(MCU_CLASS_PATH));
        // The scanner is always tried, whether or not an MCU driver loaded.
        scannerDriver = createPeripheralDriver(getOption(SCANNER_CLASS_PATH));

        if (scannerDriver != null) {
            // The scanner is registered before the MCU even though the MCU is created first, so
            // creation order and registration order differ.
            getPowaPOS().addPeripheral((PowaPeripheral) scannerDriver);
        }

        // When an MCU driver loads, printer and cash drawer drivers are never created. They are
        // only tried when no MCU driver could be built.
        if (mcuDriver != null) {
            getPowaPOS().addPeripheral((PowaPeripheral) mcuDriver);
        } else {
            printerDriver = createPeripheralDriver(getOption(PRINTER_CLASS_PATH));
            if (printerDriver != null) {
                getPowaPOS().addPeripheral((PowaPeripheral) printerDriver);
            }

            cashDrawerDriver = createPeripheralDriver(getOption(CASH_DRAWER_CLASS_PATH));
            if (cashDrawerDriver != null) {
                getPowaPOS().addPeripheral((PowaPeripheral) cashDrawerDriver);
            }
        }
    }

    /**
     * Creates a single driver.
     * @param className Name of the class to instantiate.
     * @return Return an instance of the new driver or a null if it failed to create.
     */
    protected Object createPeripheralDriver(String className) {
        Object driver = null;

        try {
            // Any failure, such as a null or unknown name, no public (Context) constructor, or a
            // throwing constructor, is swallowed and gives null.
            Class cls = Class.forName(className);
            Constructor constructor = cls.getConstructor(Context.class);
            driver = constructor.newInstance(context);
        } catch (Exception e) {
            driver = null;
        }

        return driver;
    }
}
