/*
 * Handles the USB permission result broadcast for the device picker. When permission is granted
 * for a device the activity has not yet recorded, it adds the device to the activity's found list
 * and shows its name and description in the list adapter.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import au.com.dradetro.android.espresso.R;

final class UsbPermissionReceiver extends BroadcastReceiver
{
    private UsbDevicePickerActivity host;

    UsbPermissionReceiver(UsbDevicePickerActivity host) {
        this.host = host;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if ("com.android.example.USB_PERMISSION".equals(action)) {

            synchronized (this) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        device.getDeviceName();

                        // This check keeps a device from being listed twice if its permission
                        // result arrives again.
                        if (!host.foundDevices.contains(device)) {
                            // The list becomes usable once a device is accepted.
                            host.newDevicesList.setEnabled(true);
                            host.foundDevices.add(device);

                            String deviceName = device.getDeviceName();
                            // A null or empty name falls back to a string resource.
                            if (deviceName == null || deviceName.isEmpty()) {
                                deviceName = host.getString(R.string.empty_device_name);

                            }
                            // Each row shows the name on one line and the device description on
                            // the next.
                            host.deviceAdapter.add(deviceName + "\n"
                                    + UsbDevicePickerActivity.getDeviceDescription(device));
                            host.deviceAdapter.notifyDataSetChanged();

                        }

                    }
                } else {
                }
            }

        }
    }
}
