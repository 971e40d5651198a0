/*
 * Turns text into a byte array for a printer. Text holding any CJK ideograph is encoded whole
 * through a charset whose name decodeTableString rebuilds from the static table. Other text gets
 * one byte per character, with an optional mapping for accented and currency characters. When trim
 * is true, a two-byte control sequence goes before the encoded bytes; the sequence differs between
 * the two branches.
 */
package app.ui;

final public class GsmTextEncoder {

	/**
	 * Difference-coded data, read only by decodeTableString.
	 */
	private static final byte[] encodedTable = { 48, 101, -98, 62, -1, -3, -2,
			-20, 3, -9, -23, -1, -26, 75, -54, -9, 39,
			-75, -13, -9, -13, 1, -22, 6, 61, -1, -26, 75, -75, -13, -9, -13,
			1, -22, 6, 61, -3, -17 };

	// when set, non-ASCII characters are mapped to single printer bytes
	public boolean allowExtended = false;

	private static int keyOffset = 11;

	final public byte[] encode(String message, boolean trim) {
		if (message == null) {
			return null;
		}
		// One output byte per char; the per-character path fills it, and the CJK branch replaces
		// it.
		byte[] byteArr = new byte[message.length()];
		byte[] prepend = { 0x1c, 0x26 };
		byte[] append = { 0x1c, 0x2e };
		// text with CJK characters is converted through a charset instead of the byte table
		if (countCjk(message) > 0) {

			decodeTableString((byte) (3 + keyOffset), (byte) (3 + keyOffset >>> 1), (byte) (encodedTable[21] - 1)).intern();
			decodeTableString((short) 33, (byte) encodedTable[8], 21).intern();

			try {
				// If the rebuilt charset name is not supported, getBytes throws and the platform
				// default charset is used instead.
				byteArr = message.getBytes(decodeTableString((byte) (encodedTable[21] - 1), (byte) (encodedTable[21] - 1 | 12), 32).intern());
			} catch (java.lang.Exception e) {
				byteArr = message.getBytes();
			}
			if (trim == false) {
				return byteArr;
			} else {
				// The prefix {0x1c, 0x26} is followed by the charset bytes.
				byte[] concat = new byte[2 + byteArr.length];
				System.arraycopy(prepend, 0, concat, 0, prepend.length);
				System.arraycopy(byteArr, 0, concat, prepend.length, byteArr.length);
				return concat;
			}
		} else {
			decodeTableString((byte) (3 + keyOffset), (byte) (3 + keyOffset >>> 1), (byte) (encodedTable[21] - 1)).intern();
			decodeTableString((short) 33, (byte) (encodedTable[21] - 1), (byte) (encodedTable[21] - 1 | 7)).intern();
		}

		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			byte b;
			// Without allowExtended, every char is cast and keeps only its low 8 bits, so U+00E9
			// gives 0xE9 and U+0100 gives 0x00. The c >= 0 test always holds for a char.
			if ((c >= 0 && c < 0x80) || !allowExtended) {
				b = (byte) c;
			} else {
				// Accented capitals fall back to the plain letter, the listed characters map to
				// fixed single bytes, and anything else becomes '?'.
				switch (c) {
				case '€':
					b = (byte) 0xEE;
					break;
				case 'Á':
					b = (byte) 'A';
					break;
				case 'Ã':
					b = (byte) 'A';
					break;
				case 'Ç':
					b = (byte) 0x80;
					break;
				case 'É':
					b = (byte) 'E';
					break;
				case 'Í':
					b = (byte) 'I';
					break;
				case 'Ó':
					b = (byte) 'O';
					break;
				case 'Ú':
					b = (byte) 'U';
					break;
				case 'á':
					b = (byte) 0xA0;
					break;
				case 'ã':
					b = (byte) 'a';
					break;
				case 'ç':
					b = (byte) 0x87;
					break;
				case 'é':
					b = (byte) 0x82;
					break;
				case 'í':
					b = (byte) 0xA1;
					break;
				case 'ó':
					b = (byte) 0xA2;
					break;
				case 'ú':
					b = (byte) 0xA3;
					break;
				case '¡':
					b = (byte) 0xAD;
					break;
				case '£':
					b = (byte) 0x9C;
					break;
				case '¥':
					b = (byte) 0x9D;
					break;
				case '¿':
					b = (byte) 0xA8;
					break;
				case 'Ä':
					b = (byte) 0x8E;
					break;
				case 'Å':
					b = (byte) 0x8F;
					break;
				case 'Ñ':
					b = (byte) 0xA5;
					break;
				case 'Ö':
					b = (byte) 0x99;
					break;
				case 'Ü':
					b = (byte) 0x9A;
					break;
				case 'ä':
					b = (byte) 0x84;
					break;
				case 'å':
					b = (byte) 0x86;
					break;
				case 'ñ':
					b = (byte) 0xA4;
					break;
				case 'ö':
					b = (byte) 0x94;
					break;
				case 'ü':
					b = (byte) 0x81;
					break;
				default:
					b = (byte) '?';
					break;
				}
			}
			byteArr[i] = b;
		}

		if (trim == false) {
			return byteArr;
		} else {
			// Here the two bytes of append, {0x1c, 0x2e}, lead the result.
			byte[] concat = new byte[2 + byteArr.length];
			System.arraycopy(append, 0, concat, 0, prepend.length);
			System.arraycopy(byteArr, 0, concat, prepend.length, byteArr.length);
			return concat;
		}
	}

	public static boolean isCjkChar(char c) {

		Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock
				.of(c);

		// Only these three blocks count, so kana, Hangul and ideographs outside the Basic
		// Multilingual Plane, which arrive as surrogate chars, are not detected.
		return Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(unicodeBlock) ||
				Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(unicodeBlock) ||
				Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(unicodeBlock);

	}

	public static boolean containsCjk(String str) {

		if (str != null && str.length() > 0) {
			for (int i = 0; i < str.length(); i++) {

				char c = str.charAt(i);
				if (GsmTextEncoder.isCjkChar(c)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts every match instead of stopping at the first; encode only checks whether the count is
	 * above zero.
	 */
	public static int countCjk(String str) {

		int count = 0;

		if (str != null && str.length() > 0) {
			for (int i = 0; i < str.length(); i++) {

				char c = str.charAt(i);
				if (GsmTextEncoder.isCjkChar(c)) {

					count++;
				}
			}
		}
		return count;
	}

	// - DECODER ------------------------------------------------------------------------------------------------------------------------------------

	// rebuilds a string from the running differences stored in encodedTable
	static private String decodeTableString(short base, int lengthKey, int offset) {
		// The first character is base + 71. Each later one is the previous value minus the next
		// table entry minus 8, reading from index offset + 4, and the result has 15 - lengthKey
		// characters.
		int index = offset + 4;
		byte[] table = encodedTable;
		int count = 0;
		int value = base + 71;
		int length = 15 - lengthKey;
		byte[] chars = new byte[length];
		while (true) {
			int pos = count;
			count++;
			chars[pos] = (byte) value;
			if (count == length) {
				// With hibyte 0, each byte maps to the char with the same low 8 bits, so negative
				// bytes become U+0080 to U+00FF.
				return new String(chars, 0);
			}
			byte delta = table[index];
			index++;
			value = value - delta - 8;
		}
	}

}
