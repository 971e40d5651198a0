/*
 * Fills the picker activity's new-device list from Bluetooth broadcasts, working directly on that
 * activity's address sets, adapter, list view and scan button. ACTION_FOUND adds one row for each
 * address that is in neither address set. ACTION_DISCOVERY_FINISHED restores the title, adds a
 * placeholder row when nothing new was found, and re-enables the scan button.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.dradetro.android.espresso.R;

/**
 * The BroadcastReceiver that listens for discovered devices and
 * changes the title when discovery is finished.
 */
final class DeviceDiscoveryReceiver extends BroadcastReceiver {
  private BluetoothDevicePickerActivity activity;

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
      BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

      if (device != null) {
        String deviceAddress = device.getAddress();

        // The new-address set stops repeated broadcasts for one device from adding a second row,
        // and addresses already in the paired set are skipped.
        if ((!this.activity.newDeviceAddresses.contains(deviceAddress)) && (!this.activity.pairedDeviceAddresses.contains(deviceAddress)))
        {
          this.activity.newDevicesList.setEnabled(true);

          this.activity.newDeviceAddresses.add(deviceAddress);
          String name = device.getName();

          // A null or empty name falls back to a placeholder string, so each row still has text
          // before the newline and address.
          if ((name == null) || (name.isEmpty())) {
            name = this.activity.getString(R.string.empty_device_name);
          }

          this.activity.newDevicesAdapter.add(name + "\n" + device.getAddress());
        }
      }

    }
    else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
    {
      this.activity.setTitle(R.string.select_device);

      if (this.activity.newDeviceAddresses.isEmpty()) {
        CharSequence s = activity.getResources().getText(R.string.none_found);
        this.activity.newDevicesAdapter.add(s.toString());
        // With only the placeholder row shown, the list is disabled so that row cannot be picked
        // as a device.
        this.activity.newDevicesList.setEnabled(false);
      }
      this.activity.scanButton.setEnabled(true);
    }
  }

  DeviceDiscoveryReceiver(BluetoothDevicePickerActivity activity) {
    this.activity = activity;
  }
}
