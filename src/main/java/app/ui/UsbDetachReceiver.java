package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

final class UsbDetachReceiver extends BroadcastReceiver {
   private PrinterConnection usbHandler;
   private static final byte[] encodedTable = new byte[]{69, 127, -12, -49, 2, -14, 16, 9, 1, -10, 13, -11, 6, 9, 8, 57, -55, 10, -14, 17, -16, 25, -14, 16, 58, -68, 5, 20, 55, -48, 1, -14, 14, -3, 4, 67, -36, 5, 20, -26, 30, 2, -14, 16, 9, 1, -23, 30, 2, -12, 22, 1, -2, 6, 4};

   UsbDetachReceiver(PrinterConnection usb) {
      this.usbHandler = usb;
   }

   /**
    * The expected action name and the extra key are both rebuilt from the byte table on every
    * broadcast. Other actions are ignored, and releaseUsb runs only when a device is attached to
    * the intent.
    */
   @Override
   public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      byte offset = (byte)(encodedTable[8] - 1);
      byte seed = encodedTable[8];
      String expectedAction = decodeString(offset, seed, (byte)(seed - 1)).intern();
      if (expectedAction.equals(action)) {
         byte extraSeed = encodedTable[8];
         String extraName = decodeString(extraSeed, (byte)(extraSeed - 1), encodedTable[8]).intern();
         UsbDevice device = (UsbDevice)intent.getParcelableExtra(extraName);
         if (device != null) {
            PrinterConnection.releaseUsb();
         }
      }

   }

   /**
    * The three arguments set the output length, the starting byte and the start index in the
    * table. Each later byte is the previous one minus the table entry, plus 3. Each byte becomes
    * one character with a zero high byte.
    */
   private static String decodeString(short offset, int seed, short lengthKey) {
      byte[] result = new byte[47 - lengthKey * 41];
      int current = 100 - seed * 3;
      int index = 9 - offset * 5;
      int position = 0;

      while(true) {
         result[position] = (byte)current;
         ++position;
         if (position == result.length) {
            return new String(result, 0);
         }

         current = current - encodedTable[index] + 3;
         ++index;
      }
   }
}
