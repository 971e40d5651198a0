/*
 * Receives broadcasts for a printer connection object. When the intent's action equals a string
 * that decode rebuilds at runtime, it reads a parcelable extra and a boolean extra whose keys are
 * rebuilt the same way.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver used by the printer connection
 */
final class ActionBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Difference table for decode; each string comes from stepping through consecutive entries.
     */
    private static final byte[] ENCODED = {10, 56, 92, -88, -16, -2, 59, -55, -17, 6, -18, -1, 2, 1, 50, -59, -23,
            19, -16, -7, 0, 3, 51, -43, -2, 13, -33, 11, 7, -17, 1, 0, -14, -4, 6, -10, -3, -5, -21, 9, 2, -6, 7, -17,
            1, 0, -14, -4, 6, -10, -3};

    private PrinterConnection2 manager;

    ActionBroadcastReceiver(PrinterConnection2 manager)
    {
      this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      // The decoded string is the receiver of equals, so a null action simply fails the test.
      if (decode((byte) ENCODED[28], (byte) ENCODED[25], (byte) ENCODED[20]).intern().equals(action))
      {
        synchronized (this)
        {
          byte size = (byte) ENCODED[20];
          intent.getParcelableExtra(decode(size, (byte) (size | 0xc), (byte) -ENCODED[26]).intern());
          byte extraSize = (byte) ENCODED[13];
          byte extraStart = (byte) ENCODED[20];
          intent.getBooleanExtra(decode(extraSize, extraStart, (byte) (extraStart | 0x26)).intern(), false);
        }
      }
    }

    /**
     * Decodes encoded string
     */
    private static String decode(byte size, byte start, short offset)
    {
      int ofs = offset + 4;
      int from = 112 - start;
      // Output length is size * 4 + 6, so size 2 gives 14 bytes and 13 table reads from offset +
      // 4, which must stay inside ENCODED.
      byte[] out = new byte[size * 4 + 6];
      int to = -1;
      int last = out.length - 1;

      for (int si = 0; si != last; si++)
      {
        out[++to] = (byte) from;
        // The first byte is 112 - start; each next byte is the previous one minus the table entry
        // minus 4.
        from = from - ENCODED[ofs++] - 4;
      }

      out[++to] = (byte) from;

      return new String(out, 0);
    }
}
