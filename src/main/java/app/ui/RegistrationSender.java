/*
 * Prepares byte data and sends it to a printer. encodeCodes turns a delimited list of decimal
 * character codes into bytes through a named charset. sendWithRetry connects through the shared
 * PrinterConnection2 instance, writes the joined buffers once, and disconnects unless connectMode
 * is 2. decodeRegisterString rebuilds the separator and charset names at run time from the
 * encodedBytes table.
 */
package app.ui;

import android.os.Build;
import android.os.SystemClock;

import au.com.dradetro.android.espresso.RegisterActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

abstract public class RegistrationSender
implements ReceiptPrinterInterface
{
  private static final byte[] encodedBytes = {122, -15, -95, -126, 2, -9, 5, 6, -11, 5, -7, -71, 75, -2, -6, 8, -75, 66, 19,
      -15, 0, -70, 2, -9, 5, 6, -11, 5, -7, -71, 79, 3, -14, 1, 13, -82, 67, 5, -3, -2, 8, -75, 73, -3, -70, 73,
      5, -5, 11, -1, -14, -25, 11, 2, -9, 5, 6, -11, 5, -7, -71, 83, 1, -19, 17, 2, -84, 79, 6, -1, -4, 5, -1, 2,
      -9, 5, 6, -11, 5, -7, -71, 79, 3, -14, 1, 13, -82, 73, 5, -5, 11, -84, 47, -4, 2, -9, 5, 6, -11, 5, -7, -71,
      79, 3, -14, 1, 13, -82, 78, 1, 5, -84, 73, 5, -5, 11, -84, 73, 5, -5, 11, -11, 5, -7, -19, 6};
  
  private static int seed = 159;
  
  /**
   * True below API level 19.
   */
  public static final boolean isLegacyDevice = Build.VERSION.SDK_INT < 19;
  
  public static byte[] encodeCodes(String codes)
  {
    String _codes = "";
    byte byte0 = encodedBytes[36];
    byte byte1 = (byte)(byte0 + 1);
    byte byte2 = (byte)(byte1 | 0x22);
    byte byte3 = (byte)(0x7E & seed);
    // Each piece must be a decimal integer or parseInt throws NumberFormatException; the value is
    // cast to char, keeping its low 16 bits, so the piece "65" becomes 'A'.
    for (String numberCode : codes.split(decodeRegisterString(byte1, byte2, byte3))) {
      int code = Integer.parseInt(numberCode);
      _codes = _codes + new Character((char)code).toString();
    }
    byte byte4 = (byte)(0x7C & seed);
    byte byte5 = encodedBytes[20];
    byte byte6 = (byte)(0x1C | byte5);
    decodeRegisterString(byte4, byte5, byte6);
    byte byte7 = encodedBytes[20];
    byte byte8 = (byte)(byte7 | 0x78);
    byte byte9 = (byte)(0x2C & seed);
    decodeRegisterString(byte7, byte8, byte9);
    CharBuffer cb = CharBuffer.wrap(_codes.toCharArray());
    byte byte10 = (byte)(0x7B & seed);
    byte byte11 = encodedBytes[12];
    byte byte12 = (byte)(0x7A & seed);
    ByteBuffer buf = Charset.forName(decodeRegisterString(byte10, byte11, byte12)).encode(cb);
    // The encoder's backing array can be longer than its content, so only the bytes from position
    // to limit are copied out.
    byte[] buf2 = Arrays.copyOfRange(buf.array(), buf.position(), buf.limit());
    // The temporary char and byte arrays are zeroed after the copy; the returned array is the
    // separate copy.
    Arrays.fill(cb.array(), '\000');
    Arrays.fill(buf.array(), (byte)0);
    return buf2;
  }
  
  public byte[] toBytes(String targetMessage)
  {
    return targetMessage.getBytes();
  }
  
  /**
   * Two passes: the first sums the lengths, the second copies each array right after the previous
   * one. Example: arrays of 2 and 3 bytes give 5 bytes, with the second starting at offset 2; an
   * empty list gives an empty array.
   */
  public static byte[] concatArrays(ArrayList<byte[]> arrays)
  {
    int len = 0;
    for (int i = 0; i < arrays.size(); i++) {
      len += ((byte[])arrays.get(i)).length;
    }
    int outputs = 0;
    byte[] array = new byte[len];
    for (int j = 0; j < arrays.size(); j++)
    {
      System.arraycopy(arrays.get(j), 0, array, outputs, ((byte[])arrays.get(j)).length);
      outputs += ((byte[])arrays.get(j)).length;
    }
    return array;
  }
  
  public void sendWithRetry(RegisterActivity thisActivity, String target, int connectMode, ArrayList<byte[]> allData)
  {
    boolean connected = false;
    PrinterConnection2 connection = PrinterConnection2.getInstance();
    byte byte0 = (byte)(0x7C & seed);
    byte byte1 = encodedBytes[20];
    byte byte2 = (byte)(0x1C | byte1);
    decodeRegisterString(byte0, byte1, byte2);
    byte byte3 = encodedBytes[20];
    byte byte4 = (byte)(byte3 | 0x66);
    byte byte5 = encodedBytes[31];
    decodeRegisterString(byte3, byte4, byte5);
    // A connection that is already ready skips connecting entirely.
    if (!connection.ready)
    {
      connected = false;
      // up to five connection attempts, 200 ms apart
      for (int j = 0; j < 5; j++)
      {
        byte byte10 = (byte)(0x7C & seed);
        byte byte11 = encodedBytes[20];
        byte byte12 = (byte)(byte11 | 0x1C);
        decodeRegisterString(byte10, byte11, byte12);
        byte byte13 = encodedBytes[20];
        byte byte14 = encodedBytes[20];
        byte byte15 = (byte)(byte13 | 0x1E);
        decodeRegisterString(byte13, byte15, byte14);
        // ready is checked again on each pass, so a connection that became ready counts as
        // connected without calling connect3.
        if (!connection.ready) {
          connected = connection.connect3(target, connectMode);
        } else {
          connected = true;
        }
        if (!connected)
        {
          SystemClock.sleep(200L);
        }
        else
        {
          byte byte16 = (byte)(0x7C & seed);
          byte byte17 = encodedBytes[20];
          byte byte18 = (byte)(byte17 | 0x1C);
          decodeRegisterString(byte16, byte17, byte18);
          byte byte19 = encodedBytes[20];
          byte byte20 = (byte)(byte19 | 0x33);
          byte byte21 = (byte)-encodedBytes[5];
          decodeRegisterString(byte19, byte20, byte21);
          break;
        }
      }
      // After five failures nothing is written; the connection is closed unless connectMode is 2,
      // and the method returns without reporting.
      if (!connected)
      {
        if (connectMode != 2) {
          if (connection != null) {
            connection.disconnect();
          }
        }
        return;
      }
    }
    // The buffers are joined so the data goes out in one write call.
    byte[] allDataArray = concatArrays(allData);
    byte byte22 = (byte)(0x7C & seed);
    byte byte6 = encodedBytes[20];
    byte byte7 = (byte)(0x1C | byte6);
    decodeRegisterString(byte22, byte6, byte7);
    byte byte8 = encodedBytes[20];
    byte byte9 = (byte)-encodedBytes[11];
    byte byte10 = (byte)(0x2A & seed);
    decodeRegisterString(byte8, byte9, byte10);
    allData.size();
    byte byte11 = encodedBytes[30];
    byte byte12 = (byte)(byte11 + 1);
    byte byte13 = (byte)(byte12 | 0x28);
    byte byte14 = (byte)(byte13 >>> 2);
    decodeRegisterString(byte12, byte13, byte14);
    try
    {
      // A write failure is only printed, and the disconnect below still runs.
      connection.printStream.write(allDataArray);
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    if (connectMode != 2) {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
  
  // rebuilds a string from the running differences stored in encodedBytes
  static private String decodeRegisterString(short s, short s1, int i) {
	 	// The output length is 31 - i and the first character is 112 - s. Each later character
	 	// adds the next table entry, read starting one past index 123 - s1. The result is
	 	// interned.
	 	int j = 0;
	 	int k = 31 - i;
	 	int l = 112 - s;
	 	int i1 = 123 - s1;
	 	byte[] chars = new byte[k];
	 	do
	 	{
	 		chars[j++] = (byte)l;
	 		if(j == k)
	 			return (new String(chars, 0).intern());
	 		i1++;
	 		l += encodedBytes[i1];
	 	} while(true);
	 }
}
