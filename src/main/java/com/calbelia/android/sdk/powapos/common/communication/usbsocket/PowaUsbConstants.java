/*
 * Shared constants for the USB connection: the mode codes that UsbModeDetector passes to its
 * callback, and the lists of supported devices and accessories it checks attached hardware
 * against. The static block fills both lists once, when the class loads.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import java.util.ArrayList;

public class PowaUsbConstants {

    public static final String ACTION_USB_PERMISSION = "com.calbelia.usb.ACTION_USB_PERMISSION";

    /**
     * The codes from -1 to 8 are all distinct; HOST_MODE is reported for a matching attached USB
     * device and DEVICE_MODE for a matching accessory.
     */
    public static final int USB_FEATURE_NOT_AVAILABLE    = -1;
    public static final int CLOSING_SENDER_THREAD		= 0;
    public static final int ERROR_SENDING_COMMAND		= 1;
    public static final int MCU_DATA_AVAILABLE			= 2;
    public static final int RESPONSE_TIMEOUT		    = 3;
    public static final int CLOSING_READER_THREAD		= 4;
    public static final int ERROR_READING_THREAD		= 5;
    public static final int HOST_MODE                   =6;
    public static final int DEVICE_MODE                 =7;
    public static final int DEVICE_NOT_FOUND            =8;

    public static ArrayList<UsbDeviceInfo> deviceSupported = new ArrayList<>();
    public static ArrayList<UsbHostInfo> hostSupported = new ArrayList<>();

    static {
        // A device matches an entry when its vendor ID equals Vid, its product ID equals any one
        // of Pids, and its class, subclass and protocol are 0 as given here.
        deviceSupported.add(new UsbDeviceInfo(1240, new int[] {516}, 0, 0, 0));
        deviceSupported.add(new UsbDeviceInfo(10944, new int[] {21541}, 0, 0, 0));
        deviceSupported.add(new UsbDeviceInfo(1155, new int[] {22321}, 0, 0, 0));
        // Accessories are matched on manufacturer only; the model is passed along in the result.
        hostSupported.add(new UsbHostInfo("Powa", "mcu"));
    }

    static class UsbHostInfo
    {
        public UsbHostInfo(String manufacturer, String model)
        {
            Manufacturer = manufacturer;
            Model = model;
        }
        public String Manufacturer;
        public String Model;
    }

    static class UsbDeviceInfo
    {
        public UsbDeviceInfo(int vid, int[] pids, int _class, int _subclass, int _protocol)
        {
            Vid = vid;
            Pids = pids;
            Class = _class;
            Subclass = _subclass;
            Protocol = _protocol;
        }
        public int Vid;
        public int[] Pids;
        public int Class;
        public int Subclass;
        public int Protocol;

    }
}
