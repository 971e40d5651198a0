/*
 * Reacts to a tapped list row by taking the row's text up to its first newline as the device
 * address. It returns that address under device_address with RESULT_OK and then finishes the
 * picker activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class DeviceClickListener implements AdapterView.OnItemClickListener {
   private UsbDevicePickerActivity activity = null;

   DeviceClickListener(UsbDevicePickerActivity activity) {
      this.activity = activity;
   }

   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      CharSequence text;
      if ((text = ((TextView)view).getText()) != null) {
         // Row text with no newline makes indexOf return -1, and substring then throws.
         String address = text.toString().substring(0, text.toString().indexOf("\n"));
         Intent intent = new Intent();
         intent.putExtra("device_address", (CharSequence)address);
         this.activity.setResult(Activity.RESULT_OK, intent);
         this.activity.finish();
      }
   }
}
