package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Hears the USB detach and permission broadcasts that PrinterConnection2.connect3 registers it
 * for; a detached device releases the USB printer connection. disconnect unregisters it.
 */
final class PermissionReceiver extends BroadcastReceiver {
    private PrinterConnection2 connection;

    PermissionReceiver(PrinterConnection2 connection) {
        this.connection = connection;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                PrinterConnection2.releaseUsb();
            }
        }
    }
}
