/*
 * Lists attached USB devices whose device or interface class is printer or vendor-specific, so the
 * user can pick one. scanForDevices, started from the scan button, fills the list. Devices without
 * permission get a permission request, whose answer arrives at UsbPermissionReceiver, while attach
 * and detach broadcasts go to UsbDeviceReceiver. Each list entry's description comes from briefly
 * claiming the device and reading its manufacturer and product string descriptors. The static
 * methods share one static connection, interface and UsbManager, so onCreate must run before any
 * of them.
 */
package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

public class UsbDevicePickerActivity extends Activity {
    // Member fields
    private static UsbDeviceConnection mConnection = null;
    /**
     * Built in onCreate around the same action that permissionFilter matches, so the answer to a
     * permission request reaches permissionReceiver.
     */
    static PendingIntent mPermissionIntent;
    /**
     * The interface claimed on mConnection; claimDevice always takes interface 0.
     */
    private static UsbInterface mInterface;
    private Button scanButton;

    /**
     * Devices already listed in the current scan, so a device with several matching interfaces
     * appears once.
     */
    final HashSet<UsbDevice> foundDevices = new HashSet<>();
    private final HashSet<String> pendingDevices = new HashSet<>();
    /**
     * The action string must match the Intent built for mPermissionIntent in onCreate, or
     * permission answers are never received.
     */
    static private IntentFilter permissionFilter = new IntentFilter("com.android.example.USB_PERMISSION");
    private static IntentFilter attachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    private static IntentFilter detachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);

    static UsbManager mUsbManager;
    ArrayAdapter<String> deviceAdapter;
    ListView newDevicesList;

    private final UsbPermissionReceiver permissionReceiver = new UsbPermissionReceiver(this);
    private final UsbDeviceReceiver deviceReceiver = new UsbDeviceReceiver(this);

    private final DeviceClickListener itemClickListener = new DeviceClickListener(this);

    /**
     * Lists the attached printer or vendor specific USB devices, asking for permission where it is missing.
     */
    static void scanForDevices(UsbDevicePickerActivity picker) {
        // Both the adapter and the set are cleared, so each scan rebuilds the list from scratch.
        picker.deviceAdapter.clear();
        picker.foundDevices.clear();
        picker.setTitle(R.string.search_message);
        picker.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            int interfaceCount = device.getInterfaceCount();
            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface;
                try {
                    usbInterface = device.getInterface(i);
                } catch (Exception e) {
                    // A failure reading any interface ends the whole scan, so devices later in the
                    // list are not shown.
                    return;
                }
                usbInterface.getInterfaceClass();
                // Matches if either the device class or this interface's class is printer or
                // vendor-specific.
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER
                        || device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER
                        || device.getDeviceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC
                        || usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC) {
                    if (!mUsbManager.hasPermission(device)) {
                        // The device is not listed in this pass; the request only prompts the
                        // user, and the answer comes back through mPermissionIntent.
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    } else {
                        device.getDeviceName();
                        // A second matching interface of the same device reaches this check again
                        // and is skipped.
                        if (!picker.foundDevices.contains(device)) {
                            picker.newDevicesList.setEnabled(true);
                            picker.foundDevices.add(device);
                            String deviceName = device.getDeviceName();
                            // Falls back to a resource string so an entry never starts with an
                            // empty line.
                            if (deviceName == null || deviceName.isEmpty()) {
                                deviceName = picker.getString(R.string.empty_device_name);
                            }
                            synchronized (picker) {
                                // Each entry is the device name, a newline, and the description.
                                // getDeviceDescription claims the device, which first closes
                                // whatever device was claimed before.
                                picker.deviceAdapter.add(deviceName + "\n" + getDeviceDescription(device));
                            }
                            picker.deviceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new ScanClickListener(this));

         // Initialize array adapters. One for newly discovered devices
        deviceAdapter = new ArrayAdapter<>(this, R.layout.device_name);

        // Find and set up the ListView for paired devices
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        TextView pairiedTitle = (TextView) findViewById(R.id.title_paired_devices);
        // Only the list of newly found devices is used; the paired list and its title stay hidden.
        pairiedTitle.setVisibility(View.GONE);
        pairedListView.setVisibility(View.GONE);

        // Find and set up the ListView for newly discovered devices
        newDevicesList = (ListView) findViewById(R.id.new_devices);
        newDevicesList.setAdapter(deviceAdapter);
        newDevicesList.setOnItemClickListener(itemClickListener);

        try {
            // Any failure here is swallowed and leaves mUsbManager or mPermissionIntent unset,
            // which scanForDevices and claimDevice rely on.
            mUsbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
            PendingIntent.getBroadcast(this, 0, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED), 0);
            PendingIntent.getBroadcast(this, 0, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED), 0);
            this.registerReceiver(permissionReceiver, permissionFilter);
            this.registerReceiver(deviceReceiver, attachFilter);
            this.registerReceiver(deviceReceiver, detachFilter);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are removed while paused and added back in onResume.
        unregisterReceiver(permissionReceiver);
        unregisterReceiver(deviceReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerReceiver(permissionReceiver, permissionFilter);
        this.registerReceiver(deviceReceiver, attachFilter);
        this.registerReceiver(deviceReceiver, detachFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister broadcast listeners
        try {
            // onPause has already unregistered both receivers, so unregistering again throws
            // IllegalArgumentException, which the catch absorbs.
            this.unregisterReceiver(permissionReceiver);
            this.unregisterReceiver(deviceReceiver);
        } catch (Exception e) {
        }

        // Releases any claimed interface and connection when the activity goes away.
        UsbDevicePickerActivity.closeDevice();
    }

    /**
     * Releases the interface before closing the connection, then nulls both, so the next claim
     * starts from nothing.
     */
    static void closeDevice() {

        if (mConnection != null) {

            if (mInterface != null) {
                mConnection.releaseInterface(mInterface);
                mInterface = null;
            }


            mConnection.close();
            mConnection = null;
        }
    }

    /**
     * Calls closeDevice first, so at most one device is held at a time. Returns false if
     * permission had to be requested or anything threw. It can return true with mConnection still
     * null when openDevice fails; the caller's catch then leaves the default text.
     */
    private static boolean claimDevice(UsbDevice device) {
        boolean result = true;
        closeDevice();

        try {
            // Right after closeDevice this is always null, so the permission check and open always
            // run.
            if (mConnection == null) {
                    if (!mUsbManager.hasPermission(device)) {
                        mUsbManager.requestPermission(device, mPermissionIntent);
                        return false;
                    } else {
                        mConnection = mUsbManager.openDevice(device);
                    }
            }

            if (mConnection != null && mInterface == null) {

                // Passing true for force lets the claim succeed by detaching a kernel driver bound
                // to the interface.
                mInterface = device.getInterface(0);
                mConnection.claimInterface(mInterface, true);

                int endpointCnt = mInterface.getEndpointCount();
                if (endpointCnt >= 2)
                    for (int i = 0; i < endpointCnt; i++) {

                        if (mInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (mInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
                                mInterface.getEndpoint(i);
                            } else {
                                mInterface.getEndpoint(i).getDirection();
                            }

                        }
                    }
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    static String getDeviceDescription(UsbDevice device) {
        // A string descriptor's length field is one byte, so 255 bytes hold the largest possible
        // one. The buffer is reused for both reads without clearing.
        byte[] descrBuf= new byte[255];
        String ManufSN = "Unknown or USB Printer not found";
        String manufacturerStr = "";
        String productStr = "";

        if (UsbDevicePickerActivity.claimDevice(device)) {
            try {

                // The raw descriptors start with the device descriptor, whose bytes 14 and 15 hold
                // the manufacturer and product string indexes used below.
                byte[] rawDescriptor = mConnection.getRawDescriptors();
                // read the string descriptor named by the manufacturer index of the device descriptor
                int descrLen = mConnection.controlTransfer(
                        0x80 /* bmRequestType */,
                        0x06 /* bRequest */,
                        0x0300 | (rawDescriptor[14] & 0xFF) /* wValue */,
                        0 /* wIndex */,
                        descrBuf /* buffer */,
                        descrBuf.length /* wLength */,
                        0 /* timeout */);

                try {
                    // skip the two header bytes of the string descriptor
                    manufacturerStr = new String(descrBuf, 2, descrLen - 2, "UTF-16LE");
                } catch (java.lang.NullPointerException e) {
                } catch (java.lang.IndexOutOfBoundsException  e) {
                } catch (UnsupportedEncodingException e) {
                }

                // read the string descriptor named by the product index of the device descriptor
                descrLen = mConnection.controlTransfer(
                        0x80 /* bmRequestType */,
                        0x06 /* bRequest */,
                        0x0300 | (rawDescriptor[15] & 0xFF) /* wValue */,
                        0 /* wIndex */,
                        descrBuf /* buffer */,
                        descrBuf.length /* wLength */,
                        0 /* timeout */);
                try {
                    // skip the two header bytes of the string descriptor
                    productStr = new String(descrBuf, 2, descrLen - 2, "UTF-16LE");
                } catch (java.lang.NullPointerException e) {
                } catch (java.lang.IndexOutOfBoundsException  e) {
                } catch (UnsupportedEncodingException e) {
                }

                // An index of 0 means the device has no such string. The default text is replaced
                // only when a manufacturer string was read, and the product is appended only when
                // its index is nonzero, giving "manufacturer product" or "manufacturer ".
                if(rawDescriptor[14] != 0 && manufacturerStr.length() > 0)
                    ManufSN= manufacturerStr + " "+ (rawDescriptor[15] != 0 ? productStr : "") ;


            }catch (Exception ignored){

            }

        }

        // The claimed connection is left open here; it is released by the next claimDevice or by
        // closeDevice in onDestroy.
        return ManufSN;

    }

}
