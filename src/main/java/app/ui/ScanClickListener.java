package app.ui;

import android.view.View;

/**
 * The USB picker's scan button: lists the attached printer devices again.
 */
final class ScanClickListener implements View.OnClickListener {
  private UsbDevicePickerActivity picker;

  ScanClickListener(UsbDevicePickerActivity picker) {
    this.picker = picker;
  }

  @Override
  public final void onClick(View view) {
    UsbDevicePickerActivity.scanForDevices(this.picker);
  }
}
