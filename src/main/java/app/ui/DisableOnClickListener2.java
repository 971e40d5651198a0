/*
 * Starts discovery on the picker and disables the clicked view; DeviceDiscoveryReceiver re-enables
 * the activity's scanButton once discovery finishes.
 */
package app.ui;

import android.view.View;

final class DisableOnClickListener2 implements View.OnClickListener {
  private BluetoothDevicePickerActivity owner;

  @Override
  public final void onClick(View view) {
    BluetoothDevicePickerActivity.doDiscovery(this.owner);
    view.setEnabled(false);
  }

  DisableOnClickListener2(BluetoothDevicePickerActivity owner) {
    this.owner = owner;
  }
}
