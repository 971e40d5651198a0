/*
 * Finds out whether a supported USB device or a supported accessory is attached and reports the
 * result through ModeDetectorCallback. getMode checks attached devices first, then accessories,
 * and reports DEVICE_NOT_FOUND only if neither matches. The constructor registers a receiver for
 * attach broadcasts, so a later attach can still trigger detection. A match calls cancel to
 * unregister that receiver before the callback runs, and the owner calls cancel to stop waiting.
 * The mode codes and supported lists come from PowaUsbConstants.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Iterator;

public class UsbModeDetector {

    private Context hostActivity;
    private UsbManager usbManager;
    private ModeDetectorCallback listener;

    /**
     * Guards cancel, so the receiver is unregistered at most once.
     */
    private boolean receiverRegistered;
    PowaUsbReceiver usbEventReceiver;

    public UsbModeDetector(Context context, ModeDetectorCallback callback)
    {
        hostActivity = context;
        listener = callback;
        // Only device and accessory attach actions are listened for.
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);

        usbEventReceiver = new PowaUsbReceiver();

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        mLocalBroadcastManager.registerReceiver(usbEventReceiver, usbFilter);
        receiverRegistered = true;
    }

    public void getMode()
    {
        usbManager = (UsbManager) hostActivity.getSystemService(Context.USB_SERVICE);

        // A null UsbManager is taken to mean the platform has no USB support; the callback then
        // gets USB_FEATURE_NOT_AVAILABLE with null extras.
        if(usbManager == null){
            //Target has not USB Host feature
            listener.onModeDetected(PowaUsbConstants.USB_FEATURE_NOT_AVAILABLE,null);
            return;
        }
        //Otherwise start to find out the specific type
        if(!filterPowaDevice()){//First: Filter USB device
            if(!filterPowaHost()) {//Second: Filter USB host(accessory)
                // When nothing matches, the receiver stays registered, so a later attach broadcast
                // can still report a mode.
                listener.onModeDetected(PowaUsbConstants.DEVICE_NOT_FOUND, null);
            }
        }
    }

    /**
     * Tries each attached device against each supported entry, stops at the first full match and
     * reports HOST_MODE with that device's IDs.
     */
    private boolean filterPowaDevice()
    {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        if (!deviceList.isEmpty()) {
            UsbDevice device;

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();

                //Loop for all of our supported device list
                Iterator<PowaUsbConstants.UsbDeviceInfo> protocolsIterator = PowaUsbConstants.deviceSupported.iterator();
                while (protocolsIterator.hasNext()) {
                    PowaUsbConstants.UsbDeviceInfo protcolInfo = protocolsIterator.next();
                    // Every field must match exactly; the product ID may match any entry in the
                    // supported list.
                    boolean pidMatched = false;
                    // Example: a device with vendor ID 1155, product ID 22321 and class, subclass
                    // and protocol 0 matches the third supported entry.
                    for (int pid : protcolInfo.Pids) {
                        if (device.getProductId() == pid) pidMatched = true;
                    }
                    if ((device.getVendorId() == protcolInfo.Vid) &&
                            pidMatched &&
                            (device.getDeviceClass() == protcolInfo.Class) &&
                            (device.getDeviceSubclass() == protcolInfo.Subclass) &&
                            (device.getDeviceProtocol() == protcolInfo.Protocol)){
                        // Interface 0 must also report vendor-specific class, subclass and
                        // protocol; a device that passes the ID checks but fails here lets the
                        // search go on.
                        UsbInterface mInterface = device.getInterface(0);
                        if((mInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC) &&
                                (mInterface.getInterfaceSubclass() == UsbConstants.USB_CLASS_VENDOR_SPEC) &&
                                (mInterface.getInterfaceProtocol() == UsbConstants.USB_CLASS_VENDOR_SPEC))
                        {
                            Bundle params = new Bundle();
                            // PowaUsbSocket reads these keys back to build the host-side socket.
                            params.putInt("Vid", device.getVendorId());
                            params.putInt("Pid", device.getProductId());
                            params.putInt("Class", device.getDeviceClass());
                            params.putInt("Subclass", device.getDeviceSubclass());
                            params.putInt("Protocol", device.getDeviceProtocol());

                            // Unregistering before the callback keeps a later attach broadcast
                            // from reporting a second mode.
                            cancel();

                            listener.onModeDetected(PowaUsbConstants.HOST_MODE, params);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Reports DEVICE_MODE for the first accessory whose manufacturer equals a supported entry; the
     * model in the result comes from the table, not from the accessory. A null list or a null
     * entry counts as no match.
     */
    private boolean filterPowaHost()
    {
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null) {
            return false;
        }

        for(int i=0; i< accessories.length; i++)
        {
            UsbAccessory accessory = accessories[i];
            if(accessory == null) continue;

            Iterator<PowaUsbConstants.UsbHostInfo> protocolsIterator = PowaUsbConstants.hostSupported.iterator();
            while (protocolsIterator.hasNext()) {
                PowaUsbConstants.UsbHostInfo hostInfo = protocolsIterator.next();
                if (accessory.getManufacturer().equals(hostInfo.Manufacturer)) {
                    Bundle params = new Bundle();
                    params.putString("Manufacturer", hostInfo.Manufacturer);
                    params.putString("Model", hostInfo.Model);

                    cancel();

                    listener.onModeDetected(PowaUsbConstants.DEVICE_MODE, params);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Removes the attach receiver; a second call does nothing because receiverRegistered is then
     * false.
     */
    public void cancel()
    {
        if(receiverRegistered)
        {
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(hostActivity);
            mLocalBroadcastManager.unregisterReceiver(usbEventReceiver);
            receiverRegistered = false;
        }
    }
    public interface ModeDetectorCallback
    {
        void onModeDetected(int mode, Bundle extras);
    }

    /**
     * Runs the same filters as getMode when an attach broadcast arrives. A match reports through
     * the listener; the return value is ignored, so no match reports nothing.
     */
    public class PowaUsbReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
            {
                filterPowaDevice();
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
            {

            }
            else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action))
            {
                filterPowaHost();
            }
            else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action))
            {

            }

        }
    }
}
