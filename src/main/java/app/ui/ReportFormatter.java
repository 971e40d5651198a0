package app.ui;

/**
 * Builds a byte sequence from the scale, style, padding, spacing, indent and alignment fields.
 * Every fixed text piece comes from decodeString over encodedBytes, so the table, shift and the
 * call arguments must change together.
 */
public final class ReportFormatter
{
	/**
	 * decodeString reads runs of this table as deltas. Editing one entry alters every string whose
	 * run covers it, and several calls also take keys or lengths from single entries.
	 */
	private static final byte[] encodedBytes = { 90, 62, 17, 86, -8, -7, 4, 61, -44, -42, -61, 4, 61, -44, -43, -60, -9, -10, 4, 61, -41, -47, -59, 4, 61, -44, -44, -59, 4, 61, -41, -45, -61, 4, 61, -41, -46, -60, 4, 61, -16, -12, 4, 61, -16, -6, 4, 61, -60, 4, 61, -59, 4, 61, -41, 4, 61, -45, 4, 61, -44, 4, 61, -55, 4, 61, -56 };
  /**
   * Most keys, indexes and lengths below derive from shift. With shift 2, shift|0x19 is 27,
   * shift+3 is 5, shift-2 is 0 and shift-3 is -1, so changing shift moves them all at once.
   */
  private static int shift = 2;
	private int scale = Scale.SMALL;
	private int style = PrintStyle.PORTRAIT;
	private int layout = Layout2.LEFT;
	private int alignment = Layout2.LEFT;
	private int padding = 0;
	private int spacing = 0;
	private int indent = 0;
	
	public ReportFormatter() {} 
  
  /**
   * The argument order is style, layout, alignment, scale, which differs from the field order.
   * Padding, spacing and indent always start at 0.
   */
  public ReportFormatter(int style, int layout, int alignment, int scale)
  {
    this.style = style;
    this.alignment = alignment;
    this.layout = layout;
    this.scale = scale;
    this.padding = 0;
    this.spacing = 0;
    this.indent = 0;
  }

  
  /**
   * Sections are appended in a fixed order: header, scale, style, padding, spacing, indent, then
   * two sections built from the alignment field.
   */
  public final byte[] buildText()
  {
    byte[] arrayOfByte1 = encodedBytes;
    byte b1 = (byte)20;
    byte b2 = (byte)-arrayOfByte1[b1];
    short s1 = (byte)(shift | 0x19);
    // With shift 2 the index is 27 and the length is 27 & 7 = 3, so this header has 4 characters.
    String str1 = decodeString(b2, s1, (byte)(s1 & 0x7));

    StringBuilder localStringBuilder1 = new StringBuilder().append(str1);
    int i = this.scale;
    byte[] arrayOfByte2 = encodedBytes;
    byte b3 = (byte)21;
    byte b4 = (byte)-arrayOfByte2[b3];
    short s2 = (byte)(shift | 0x19);
    decodeString(b4, s2, (byte)(s2 & 0x7));
    String str2 = null;
    switch (i)
    {
    // Default passes the same arguments as case 1, so any unknown scale value is written as case
    // 1.
    default: 
      String str11 = decodeString((byte)13, (byte)(shift | 0x19), (byte)(shift + 3));
      str2 = str11;
      break;
    case 3: 
      byte b7 = (byte)(shift | 0x15);
      String str10 = decodeString(b7, (byte)(b7 + 4), (byte)(shift + 3));
      str2 = str10;
      break;
    case 1: 
      short s7 = (byte)(shift | 0x19);
      byte b6 = (byte)(shift + 3);
      String str9 = decodeString((byte)13, s7, b6);
      str2 = str9;
      break;
    case 2: 
      String str8 = decodeString((byte)28, (short)27, (byte)(shift + 3));
      str2 = str8;
    }
    String str3 = localStringBuilder1.append(str2).toString();
    StringBuilder localStringBuilder2 = new StringBuilder().append(str3);
    int j = this.style;
    short s3 = (byte)(shift | 0x19);
    decodeString((byte)53, s3, (byte)(s3 & 0x7));
    String str4 = null;
    switch (j)
    {
    // Default matches case 1 here too: key 18, index 18|9 = 27, length 5.
    default: 
      byte b8 = (byte)(shift | 0x10);
      String str7 = decodeString(b8, (byte)(b8 | 0x9), (byte)(shift + 3));
      str4 = str7;
      break;
    case 3: 
      byte b9 = (byte)(shift - 1);
      String str6 = decodeString(b9, (byte)(b9 | 0x1A), (byte)(shift + 3));
      str4 = str6;
      break;
    case 1: 
      byte b10 = (byte)(shift | 0x10);
      String str5 = decodeString(b10, (byte)(b10 | 0x9), (byte)(shift + 3));
      str4 = str5;
      break;
    case 2: 
      byte[] arrayOfByte3 = encodedBytes;
      byte b11 = (byte)45;
      byte b12 = (byte)-arrayOfByte3[b11];
      short s4 = (byte)(shift | 0x19);
      String str12 = decodeString(b12, s4, (byte)(shift + 3));
      str4 = str12;
    }
    String str13 = localStringBuilder2.append(str4).toString();
    byte b32 = (byte)(shift | 0x30);
    byte b13 = (byte)(shift | 0x19);
    String str14 = decodeString(b32, b13, (byte)(b13 & 0x7));
    // Numeric fields are appended as decimal text; for example, padding 12 becomes "12".
    String str15 = str13 + str14 + Integer.toString(this.padding).trim();
    // Length 0 yields a single character taken from the index alone, with no table entry read. The
    // same one-character terminator follows padding, spacing, indent and each alignment code.
    byte b14 = (byte)(shift - 3);
    short s6 = (byte)(b14 + 1);
    String str16 = decodeString(b14, s6, (byte)s6);
    String str17 = str15 + str16;
    byte b15 = (byte)33;
    byte b16 = (byte)(shift | 0x19);
    // This label's length comes from encodedBytes[6], so editing that entry changes both labels
    // that use it.
    byte b17 = (byte)encodedBytes[6];
    String str18 = decodeString(b15, b16, b17);
    String str19 = str17 + str18 + Integer.toString(this.spacing).trim();
    byte b33 = (byte)(shift - 3);
    byte b18 = (byte)(b33 + 1);
    String str20 = decodeString(b33, b18, b18);
    String str21 = str19 + str20;
    byte b19 = (byte)37;
    byte b20 = (byte)(shift | 0x19);
    byte b21 = (byte)encodedBytes[6];
    String str22 = decodeString(b19, b20, b21);
    String str23 = str21 + str22 + Integer.toString(this.indent).trim();
    byte b22 = (byte)(shift - 3);
    short s10 = (byte)(b22 + 1);
    String str24 = decodeString(b22, s10, (byte)s10);
    String str25 = str23 + str24;
    int k = this.alignment;
    byte b23 = (byte)66;
    byte b24 = (byte)-encodedBytes[b23];
    byte b25 = (byte)(shift | 0x19);
    String str26 = decodeString(b24, b25, (byte)(b25 & 0x7));
    String str27 = formatPart(k);
    byte b34 = (byte)(shift - 3);
    byte b26 = (byte)(b34 + 1);
    String str28 = decodeString(b34, b26, b26);
    String str29 = str25 + str26 + str27 + str28;
    int m = this.alignment;
    byte b27 = (byte)22;
    byte b28 = (byte)-encodedBytes[b27];
    // The index is the key masked with 0x5F, so it moves whenever table entry 22 changes.
    byte b29 = (byte)(b28 & 0x5F);
    String str30 = decodeString(b28, b29, (byte)(b29 & 0x7));
    String str31 = formatPart(m);
    byte b35 = (byte)(shift - 3);
    byte b31 = (byte)(b35 + 1);
    String str32 = decodeString(b35, b31, b31);
    String str33 = str29 + str30 + str31 + str32;
    // getBytes() uses the platform default charset, which is UTF-8 on Android, so any character
    // above 127 becomes more than one byte.
    return str33.getBytes();
  }
  
  /**
   * Returns the same bytes on every call and reads no instance fields.
   */
  public static byte[] getDefaultText()
  {
    byte[] arrayOfByte1 = encodedBytes;
    byte b1 = (byte)8;
    byte b2 = (byte)-arrayOfByte1[b1];
    short s = (byte)(shift | 0x19);
    return decodeString(b2, s, (byte)(s & 0x7)).getBytes();
  }
  
  /**
   * Maps an alignment value to its code. Default and case 1 pass identical arguments, so values
   * outside 1 to 10 give the same code as 1.
   */
  private static String formatPart(int paramInt)
  {
    switch (paramInt)
    {
    // Cases 1 to 6 and default share the key from entry 45 and length 0. Each therefore returns
    // one character fixed by its index argument, without reading the table.
    default: 
      byte[] arrayOfByte1 = encodedBytes;
      byte b1 = (byte)45;
      byte b2 = (byte)-arrayOfByte1[b1];
      short s1 = (short)48;
      byte b3 = (byte)(shift - 2);
      String str9 = decodeString(b2, s1, b3);
      return str9;
    case 1: 
      byte[] arrayOfByte2 = encodedBytes;
      byte b4 = (byte)45;
      byte b5 = (byte)-arrayOfByte2[b4];
      short s2 = (short)48;
      byte b6 = (byte)(shift - 2);
      String str8 = decodeString(b5, s2, b6);
      return str8;
    case 2: 
      byte[] arrayOfByte3 = encodedBytes;
      byte b7 = (byte)45;
      byte b8 = (byte)-arrayOfByte3[b7];
      short s3 = (short)49;
      byte b9 = (byte)(shift - 2);
      String str7 = decodeString(b8, s3, b9);
      return str7;
    case 3: 
      byte[] arrayOfByte4 = encodedBytes;
      byte b10 = (byte)45;
      byte b11 = (byte)-arrayOfByte4[b10];
      byte b12 = (byte)(shift | 0x30);
      byte b13 = (byte)(shift - 2);
      String str6 = decodeString(b11, b12, b13);
      return str6;
    case 4: 
      byte[] arrayOfByte5 = encodedBytes;
      byte b14 = (byte)45;
      byte b15 = (byte)-arrayOfByte5[b14];
      byte b16 = (byte)(shift | 0x31);
      byte b17 = (byte)(shift - 2);
      String str5 = decodeString(b15, b16, b17);
      return str5;
    case 5: 
      byte[] arrayOfByte6 = encodedBytes;
      byte b18 = (byte)45;
      byte b19 = (byte)-arrayOfByte6[b18];
      byte b20 = (byte)-encodedBytes[66];
      byte b21 = (byte)(shift - 2);
      String str4 = decodeString(b19, b20, b21);
      return str4;
    case 6: 
      byte[] arrayOfByte7 = encodedBytes;
      byte b22 = (byte)45;
      byte b23 = (byte)-arrayOfByte7[b22];
      short s4 = (short)57;
      byte b24 = (byte)(shift - 2);
      String str3 = decodeString(b23, s4, b24);
      return str3;
    // Cases 7 and 8 use length 1, so each returns two characters and reads one table entry.
    case 7: 
      byte[] arrayOfByte8 = encodedBytes;
      byte b25 = (byte)41;
      byte b26 = (byte)-arrayOfByte8[b25];
      short s5 = (short)49;
      short s6 = 1;
      String str2 = decodeString(b26, s5, s6);
      return str2;
    case 8: 
      byte b27 = (byte)(shift | 0x9);
      short s7 = (short)49;
      short s8 = 1;
      String str1 = decodeString(b27, s7, s8);
      return str1;
    case 9: 
      byte b32 = (byte)(shift - 3);
      byte b28 = (byte)(b32 & 0x33);
      byte b29 = (byte)(b28 & 0x5);
      String str11 = decodeString(b32, b28, b29);
      return str11;
    // Case 10 leaves the switch and uses the code below it; every other value returns inside the
    // switch.
    case 10: 
    }
    byte b33 = (byte)(shift - 2);
    byte b30 = (byte)(b33 | 0x33);
    byte b31 = (byte)(b30 & 0x5);
    String str10 = decodeString(b33, b30, b31);
    return str10;
  }
  
  // Each character is the previous one plus the next table entry plus 11
  private static String decodeString(byte key, short index, short length)
  {  
    // Yields length+1 characters, the first being index itself. Table reads start at key+5, so
    // entries key+5 through key+4+length must exist, or ArrayIndexOutOfBoundsException is thrown.
    int k = index;
    int j = key + 4;
    byte[] decodeBytes = encodedBytes;
    int m = 0;
    int n = length + 1;
    byte[] decoded = new byte[n];
    int decodedIndex = n - 1;
    do {
    	j++;
      decoded[m] = (byte)k;
      if (m == decodedIndex)
      {
        // The hibyte-0 String constructor turns each byte into one char from 0 to 255, so negative
        // bytes become chars above 127. Interning makes equal results share one instance.
        String str = new String(decoded, 0);
        return str.intern();
      }
      m++;
      k = decodeBytes[j] + k + 11;
    } while (true);
  }
  
  public static final class Layout2
  {
    private static final byte[] encodedText = { 122, -105, 20, -100, -28, 3, 4, 38, -42, 13, 33, -44, 12, 3, 44, -47, 4, -34, 8, 5, -14, -44, 12, 3, 44, -47, 4, -14, -14, 1, 14, 11, -8, 44, -47, 4, -28, 3, 4, 38, -42, 13, 23, -14, -14, 1, 14, 11, -8, 44, -47, 4, -30, 2, 8, -17, 12, -5, -30, 4, 12, -28, 3, 4, 19, -24, 47, -47, 4, 3, 18, -10, -28, 3, 4, 38, -42, 13, 34, -34, 8, 5, -14, -28, 3, 4, 19, -24, 30, -14, 7, -14, 19, 4, -14 };
    public static final int LEFT;
    public static final int RIGHT;
    public static final int CENTER;
    public static final int TOP;
    public static final int BOTTOM;
    public static final int FILL;
    public static final int WRAP;
    public static final int NONE;
    public static final int JUSTIFY;
    public static final int STRETCH;
    private static final int[] VALUES;
    /**
     * Used once, as a key: 220 & 0x30 = 16.
     */
    private static int seed = 220;
    
    /**
     * The constants are the literals 1 to 10, and VALUES must list them in the same order.
     */
    static
    {
      decodeString((byte)encodedText[66], (byte)encodedText[5], (byte)encodedText[12]);
      LEFT = 1;
      decodeString((byte)53, (byte)(encodedText[29] - 1), (byte)encodedText[53]);
      RIGHT = 2;
      decodeString((byte)56, (byte)encodedText[18], (byte)-encodedText[71]);
      CENTER = 3;
      decodeString((byte)78, (byte)(encodedText[18] + 1), (byte)-encodedText[71]);
      TOP = 4;
      decodeString((byte)(seed & 0x30), (byte)encodedText[5], (byte)-encodedText[71]);
      BOTTOM = 5;
      byte b1 = (byte)-encodedText[29];
      byte b2 = (byte)-encodedText[71];
      decodeString(b1, b2, (byte)b2);
      FILL = 6;
      byte b3 = (byte)(encodedText[42] - 1);
      decodeString(b3, (byte)(b3 & 0xF), (byte)(encodedText[29] - 1));
      WRAP = 7;
      decodeString((byte)(encodedText[88] + 1), (byte)encodedText[9], (byte)-encodedText[71]);
      NONE = 8;
      decodeString((byte)encodedText[12], (byte)encodedText[29], (byte)encodedText[31]);
      JUSTIFY = 9;
      decodeString((byte)67, (byte)encodedText[18], (byte)-encodedText[71]);
      STRETCH = 10;
      VALUES = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
    }
    
    /**
     * Returns a copy, so callers cannot change VALUES.
     */
    public static int[] values()
    {
    	return (int[])VALUES.clone();
    }

    /**
     * Here paramShort1+4 sets the character count and 80 minus paramShort2 sets the first
     * character. Each next character is the previous one minus the next entry plus 3, reading from
     * paramByte+5.
     */
    private static String decodeString(byte paramByte, short paramShort1, short paramShort2)
    {
      byte[] arrayOfByte = encodedText;
      int n = paramShort1 + 4;
      int j = paramByte + 4;
      int k = 80 - paramShort2;
      int m = 0;
      byte[] arrayOfByte2 = new byte[n];
      int i1 = n - 1;
      do
      {
        j++;
        arrayOfByte2[m] = ((byte)k);
        if (m == i1)
        {
          String str = new String(arrayOfByte2, 0);
          return str.intern();
        }
        byte b1 = arrayOfByte[j];
        m++;
        k = k - b1 + 3;
      } while (true);
    }

    protected Layout2() {}
  }
  
  public static final class PrintStyle
  {
    private static final byte[] encodedText = { 77, 44, 48, -28, 28, -28, -19, 5, -20, -14, -7, -27, 16, -11 };
    public static final int PORTRAIT;
    public static final int LANDSCAPE;
    public static final int SQUARE;
    private static final int[] VALUES;
    
    static
    {
      decodeString(1, (short)0, (byte)0).intern();
      PORTRAIT = 1;
      decodeString(3, (short)3, (byte)-encodedText[10]).intern();
      LANDSCAPE = 2;
      decodeString(0, (short)8, (byte)6).intern();
      SQUARE = 3;
      VALUES = new int[] { 1, 2, 3 };
    }
    
    public static int[] values()
    {
      return (int[])VALUES.clone();
    }
    
    /**
     * Produces paramInt+3 characters, starting at paramByte+70. Each next character is the
     * previous one plus the next entry plus 19, reading upward from paramShort+4. The result is
     * not interned here; callers intern it.
     */
    private static String decodeString(int paramInt, short paramShort, byte paramByte)
    {
      byte[] arrayOfByte = encodedText;
      int i = paramShort + 4;
      int j = paramByte + 70;
      int k = 0;
      int m = paramInt + 3;
      byte[] arrayOfByte2 = new byte[m];
      do
      {
        arrayOfByte2[k] = ((byte)j);
        k++;
        if (k == m)
        {
          return new String(arrayOfByte2, 0);
        }
        j = j + arrayOfByte[i] + 19;
        i++;
      } while (true);
    }

    protected PrintStyle() {}
  }
  
  public static final class Scale
  {
    private static final byte[] encodedText = { 2, 100, 43, 75, -26, 6, 12, -13, 16, -1, -26, 26, -6, 17, 10, -10, 21, -19, 19, -4, 7 };
    public static final int SMALL;
    public static final int MEDIUM;
    public static final int LARGE;
    private static final int[] VALUES;
    
    static
    {
      decodeString((byte)-encodedText[7], (byte)(encodedText[9] + 1), (byte)encodedText[0]).intern();
      SMALL = 1;
      byte b1 = (byte)(encodedText[9] + 1);
      byte b2 = (byte)-encodedText[9];
      decodeString(b1, b2, (byte)(b2 - 1)).intern();
      MEDIUM = 2;
      byte b3 = (byte)encodedText[20];
      byte b4 = (byte)-encodedText[9];
      decodeString(b3, b4, (byte)(b4 + 2)).intern();
      LARGE = 3;
      VALUES = new int[] { 1, 2, 3 };
    }
    
    public static int[] values()
    {
      return (int[])VALUES.clone();
    }
    
    /**
     * Produces paramInt+5 characters, starting at paramShort*15+68. Each next character is the
     * previous one minus the next entry plus 7, reading from 17-paramByte, so a larger key starts
     * earlier in the table.
     */
    private static String decodeString(byte paramByte, short paramShort, int paramInt)
    {
      byte[] arrayOfByte = encodedText;
      int i = 17 - paramByte;
      int j = paramShort * 15 + 68;
      int k = -1;
      int m = paramInt + 5;
      byte[] arrayOfByte2 = new byte[m];
      int n = m - 1;

      do
      {
        k++;
        byte b1 = (byte)j;
        arrayOfByte2[k] = b1;
        if (k == n)
        {
          String str = new String(arrayOfByte2, 0);
          return str;
        }
        j = j - arrayOfByte[i] + 7;
        i++;
      } while (true);
    }

    protected Scale() {}
  }
}
