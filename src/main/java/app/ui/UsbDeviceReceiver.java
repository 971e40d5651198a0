/*
 * Keeps the picker activity's device list in step with USB broadcasts. An attach adds a device not
 * yet in foundDevices to that set, enables the list and adds a row to the adapter. The row holds
 * the device name, or a placeholder when the name is empty, plus its description. A detach calls
 * closeDevice when the intent carries a device, then empties both the set and the adapter.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import au.com.dradetro.android.espresso.R;

final class UsbDeviceReceiver extends BroadcastReceiver
{
    private UsbDevicePickerActivity host;

    UsbDeviceReceiver(UsbDevicePickerActivity host) {
        this.host = host;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            device.getDeviceName();

            // The membership test keeps a repeated attach broadcast for an equal device from
            // adding a second row.
            if (!host.foundDevices.contains(device)) {
                host.newDevicesList.setEnabled(true);
                host.foundDevices.add(device);

                String deviceName = device.getDeviceName();
                if (deviceName == null || deviceName.isEmpty()) {
                    deviceName = host.getString(R.string.empty_device_name);
                }
                host.deviceAdapter.add(deviceName +
                                "\n" + UsbDevicePickerActivity.getDeviceDescription(device) );
                host.deviceAdapter.notifyDataSetChanged();

            }

        }

        // A separate test rather than an else, but an action equals at most one constant, so only
        // one branch runs.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbDevice device = (UsbDevice) intent                                    .getParcelableExtra(UsbManager.EXTRA_DEVICE);

            // Which device detached is not checked, and the clearing below runs even when the
            // extra is missing.
            if( device != null ) {
                UsbDevicePickerActivity.closeDevice();
            }

            // Forget the device and empty the whole list
            try{
                // The rows are all removed below, so every device is forgotten with them.
                host.foundDevices.clear();
                host.deviceAdapter.clear();
                host.deviceAdapter.notifyDataSetChanged();
                return;
            } catch (Exception e) {
                return;
            }
        }

        } //public void onReceive
}
