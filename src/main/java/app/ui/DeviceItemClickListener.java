/*
 * Handles a tap on a device row. It stops discovery, takes the address from the row text, returns
 * it under "device_address" as the activity's OK result, and finishes the activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
  private BluetoothDevicePickerActivity activity;

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.activity.bluetoothAdapter.cancelDiscovery();

    CharSequence info = ((TextView)view).getText();

    if (info != null) {
      // the MAC address is the last 17 characters of the row text
      String address = info.toString().substring(info.length() - 17);

      Intent intent = new Intent();
      intent.putExtra("device_address", (CharSequence) address);

      this.activity.setResult(Activity.RESULT_OK, intent);

      this.activity.finish();
    }
  }

  DeviceItemClickListener(BluetoothDevicePickerActivity bluetoothDevicePickerActivity)
  {
    this.activity = bluetoothDevicePickerActivity;}
}
