/*
 * Handles one broadcast action: when the intent's action equals a string built by decodeString, it
 * reads a parcelable extra and a boolean extra (default false) while holding the receiver's lock.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UsbReceiver extends BroadcastReceiver {
	private PrinterConnection printerConnection;

	UsbReceiver(PrinterConnection printerConnection)
	{
		this.printerConnection = printerConnection;
	}

	@Override
	public final void onReceive(Context paramContext,
			Intent paramIntent) {
		String action = paramIntent.getAction();
		if (decodeString((byte) lookupTable[19], (byte) (4 + decodeOffset), (byte) lookupTable[20]).intern().equals(action)) {
			synchronized (this)
			{
				paramIntent.getParcelableExtra(decodeString((byte) lookupTable[20], (byte) lookupTable[37], (byte) lookupTable[11]).intern());
				paramIntent.getBooleanExtra(decodeString((byte) lookupTable[11], (byte) lookupTable[20], (byte) (-lookupTable[25])).intern(), false);
			}
		}
	}

	private static final byte [] lookupTable =
	    	{
	    		12,92,72,-67,16,2,-59,55,17,-6,18,1,
	    		-2,-1,-50,59,23,-19,16,7,0,-3,-51,43,
	    		2,-13,33,-11,-7,17,-1,0,14,4,-6,10,
	    		3,5,21,-9,-2,6,-7,17,-1,0,14,4,-6,10,
	    		3
	    	};
	/**
	 * Feeds the offset argument of the first decodeString call in onReceive.
	 */
	private static int decodeOffset = 34;

	/**
	 * Builds 6 + 4 * count bytes starting from shift + 99 and reading steps from position 42 -
	 * offset; each next byte is the step plus the previous byte minus 4, so count 1 gives 10
	 * bytes.
	 */
	private static String decodeString(short count, int offset, int shift) {
	    int length = (6+count*4); 
	    int value = (shift+99); 
	    int pos = 42 - offset; 
	    int index = 0; 
	    byte[] table = lookupTable; 
	    byte[] chars = new byte[length]; 
	    int last = length - 1; 
	      for(;;) 
	      { 
	        chars[index] = (byte) value; 
	        if (index++ == last) break; 
	        value = table[pos]+value - 4; ++pos; 
	      } 
	      return new String(chars, 0); 
	}
}
