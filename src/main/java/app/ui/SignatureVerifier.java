/*
 * Runs integrity checks for RegisterActivity through reflection, rebuilding every class, method
 * and field name at run time from the two byte tables with decodeA and decodeB. Each public entry
 * point delegates to one private check. runBooleanCheck returns 1 or 0 from a static boolean
 * method. checkFlag returns a masked int field read from an object the activity returns.
 * verifySignature returns 1 when some package signature yields a value equal to one built from a
 * decoded string, and 0 otherwise.
 */
package app.ui;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import au.com.dradetro.android.espresso.RegisterActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public final class SignatureVerifier
{
	private static final byte[] encodedA = {6, 121, -91, 15, -8, 9, -8, -14, -15, 8, -16, 1, 4, 3, 52, -55, -14, -1, -8, 13,
			-11, -8, 68, -68, 1, 61, -21, -49, -2, 2, 1, 4, 0, -21, 9, -8, -1, 35, -39, 6, -11};
	private static final byte[] encodedB = {124, 78, -97, -68, 2, -15, 36, -17, -2, -8, 10, -6, 2, 23, -19, -12, 8, 2, -9, 9,
			-13, 17, -19, 15, 34, -34, -13, -2, 11, 3, -3, 6, 2, -19, 15, 9, -21, 21, 51, -69, 14, 2, -18, 3, 9, -11,
			-5, 75, -53, -2, -13, -2, 70, -42, 35, 5, -9, -10, -34, -13, -2, 11, 3, -3, 6, 2, -19, 15, -13, 10, -14, 3,
			6, 5, 54, -65, -4, 69, -22, -33, 3, -19, 14, 2, -15, 43, -37, -5, -1, 19, -13, 11, -2, 2, -15, 51, -47, 0,
			4, 3, 6, 2, -19, 11, -6, 1, 37, -37, 8, -9, 2, -15, 36, -17, -2, -8, 10, -6, 2, 28, -37, 8, -9, 2, -15, 36,
			-17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2, -13, 2, -15, 33, -34, 19, -8, 5, 2, -17, 28, 35, 5, 0, -32,
			-34, 9, -5, 11, -6, -7, 15, -11, 5, 45, -55, 5, 15, 36, -49, 0, 17, -24, -13, 10, -14, 3, 6, 5, 54, -53,
			-12, 1, -6, 15, -9, -6, 70, -21, -44, 1, -6, 15, -19, 4, 9, -21, 21, -23, 74, -69, 14, 2, -18, 3, 9, -11,
			-5, 75, -51, -20, 1, 12, 58, -74, 67, 5, 0, 2, -42, 35, 5, 0, -32, -34, 9, -5, 11, -6, -7, 15, -11, -10, 47,
			-33, 3, -19, 14, 0, 2, -13, 47, -44, 1, 0, 9, 2, -17, 15, 1, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15,
			-9, -6, 70, -66, 3, 63, -34, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2, -13, 9, -21, 21, 51, -69, 14,
			2, -18, 3, 9, -11, -5, 75, -53, -2, -13, -2, 70, -21, -34, -13, -2, 11, 3, -3, 6, 2, -19, 15, 31, -27, -2,
			-17, 5, -3, -7, 42, -7, 5, -9, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70, -66, 3, 63, -37,
			-22, 2, -7, 13, -19, -1, 3, 13, -11, 17, -4, -45, 10, -14, 3, 6, 5, 68, -36, -33, 3, -19, 14, 59, -35, 18,
			-4, -45, 10, -14, 3, 6, 5, 56, -23, 6, -24, 2};
	
	
	/**
	 * Returns the result of a reflectively invoked static boolean method as 1 or 0.
	 */
	public static int runBooleanCheck() throws Throwable
	{
		return invokeBooleanCheck();
	}
	
	/**
	 * Returns bit 1 of an int field that is read reflectively from the activity.
	 */
	public static int checkFlag(RegisterActivity _this) throws Throwable
	{
		return readFlagBit(_this);
	}
	
	/**
	 * Decodes a string from encodedA, each character being derived from the previous one.
	 */
	private static String decodeA(byte k, int l, byte m)
	{
		// Length is 34 - 29*m, so m = 0 gives 34 and m = 1 gives 5. Any m of 2 or more makes the
		// length negative, and the array allocation throws.
		int length = 34 - m*29;
		byte[] easyA = encodedA;

		// The first byte is 102 - 5*k. Each later byte subtracts the next encodedA entry plus 2,
		// starting at index 8 - 4*l, e.g. index 8 for l = 0 and index 4 for l = 1.
		int lastPos = 102 - (k * 5);
		int lastK = 8 - (l *4);
		int i = 0;
		byte[] pass = new byte[length];
		
		while (true)
		{
			pass[i++] = (byte)lastPos;
			if (i == length)
			{
				break;
			}

			lastPos = lastPos - easyA[lastK++] - 2;
		}

		// new String(bytes, 0) uses each byte as a char's low 8 bits with a zero high byte, so
		// every char falls in 0..255.
		return new String(pass, 0);
	}

	/**
	 * Decodes an interned string from encodedB, each character being derived from the previous one.
	 */
	private static String decodeB(int k, int l, int m)
	{
		// The first byte is 67 + l and the length is 5 + m. Each later byte subtracts one encodedB
		// entry from the previous byte.
		int lastPos = 67 + l;
		int length = 5 + m;
		int i = 0;
		byte[] pass = new byte[length];
		int secondPos = ++k;
		int lastK = 0;
		byte[] easyB = encodedB;
		while (true)
		{
			pass[i++] = (byte)lastPos;
			if (i == length)
			{
				// Interned, so equal decoded names share one String instance.
				return new String(pass, 0).intern();
			}

			// secondPos is k + 1, so step j reads encodedB[k + 5 + j]. For example, k = 0 reads
			// index 5 first, then 6.
			lastPos = lastPos - easyB[secondPos + lastK + 4];
			lastK++;
		}
	}
	
	/**
	 * Looks up a no-argument static method by decoded class and method names, invokes it, and maps
	 * its Boolean result to 1 or 0.
	 */
	private static int invokeBooleanCheck() throws Throwable
	{
		boolean success;

		try
		{
			final String aName = decodeB((int)encodedB[265], encodedB[265] & 0x5e, (int)encodedB[28]);
			final String method = decodeB(225, encodedB[106] + 1, encodedB[40]);
			success = (Boolean)Class.forName(aName).getMethod(method).invoke(null);
		}
		catch (Throwable t)
		{
			// Rethrows the cause, which for an InvocationTargetException is the invoked method's
			// own exception.
			throw t.getCause();
		}

		return (success) ? 1 : 0;
	}
	
	public static int verifySignature(RegisterActivity _this)
	{
		return matchSignature(_this);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int readFlagBit(RegisterActivity _this) throws Throwable
	{
		final int flags;
		final int expected = 0;
		
		Object target;

		try
		{
			target = Class.forName(decodeB(166, encodedB[309] - 1, encodedB[364])).getMethod(decodeB(88, encodedB[6], encodedB[135])).invoke(_this);
		}
		catch (Throwable t)
		{
			throw t.getCause();
		}

		Class fieldOwner = Class.forName(decodeA((byte)encodedA[11], (byte)encodedA[32], (byte)encodedA[32]).intern());
		Field field = fieldOwner.getField(decodeA((byte)encodedA[32], (byte)encodedA[11], (byte)encodedA[11]).intern());
		
		flags = field.getInt(target);
		// Precedence makes this (flags & 2) ^ 0, so the result is 2 when bit 1 is set and 0
		// otherwise. For example, flags 6 gives 2 and flags 5 gives 0.
		return flags & 2 ^ expected;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int matchSignature(RegisterActivity _this)
	{
		try
		{	
			// Decoded outside the inner try, so a failure here is handled only by the outer catch.
			final String oneOf = decodeB(342, encodedB[97], encodedB[97] | 0x1a);
			boolean match = false;
			Object toMatch = null;
			
			try
			{
				// toMatch comes from the String constructor of a decoded class, called with oneOf.
				// Each signature's derived value is compared to it with equals.
				toMatch = Class.forName(decodeB(188, 39, encodedB[141])).getDeclaredConstructor(String.class).newInstance(oneOf);			
			
				Class ownerClass = Class.forName(decodeB(166, encodedB[309] - 1, encodedB[364]));
				ownerClass.getMethod(decodeB(0x44 | seed, encodedB[6], encodedB[210])).invoke(_this);
				
				Object infoSource = Class.forName(decodeB(166, encodedB[309] - 1, encodedB[364])).getMethod(decodeB(0x44 | seed, encodedB[6], encodedB[210])).invoke(_this);
				
				Object infoKey = Class.forName(decodeB(166, encodedB[309] - 1, encodedB[364])).getMethod(decodeB(encodedB[88], encodedB[6], encodedB[19])).invoke(_this);
				Object packageInfo = Class.forName(decodeB(0xc1 | seed, encodedB[309] - 1, encodedB[119])).getMethod(decodeB(105, encodedB[6], encodedB[19]), String.class, int.class).invoke(infoSource, new Object[] { infoKey, 64 });
				
				// The result is cast to PackageInfo and its signatures are walked. A failed cast
				// or a null array throws inside the try and counts as no match.
				for (Signature s : ((PackageInfo)packageInfo).signatures)
				{
					String factoryArg = decodeB(0x105 | seed, encodedB[37], encodedB[97]);
					Object factory = Class.forName(decodeB(275, 39, -encodedB[152])).getMethod(decodeB(encodedB[1], encodedB[6], encodedB[31]), new Class[] { String.class }).invoke(null, factoryArg);
					
					byte[] signatureBytes = (byte[])Class.forName(decodeB(0x109 | seed, encodedB[309] - 1, encodedB[13])).getMethod(decodeB(156, -encodedB[167], encodedB[31])).invoke(s);
					// Each signature's bytes are wrapped in a stream for the reflected parse call
					// on the factory, and a value read from the parsed object becomes the
					// candidate.
					InputStream input = new ByteArrayInputStream(signatureBytes);
					Object parsed = Class.forName(decodeB(275, 39, -encodedB[152])).getMethod(decodeB(encodedB[210], encodedB[6], encodedB[40]), new Class[] { InputStream.class }).invoke(factory, input);
					Object candidate = Class.forName(decodeB(encodedB[309] - 1, 39, encodedB[119] + 1)).getMethod(decodeB(134, encodedB[6], encodedB[364])).invoke(parsed);
					
					// The first equal candidate sets match and ends the loop. If no candidate is
					// equal, match stays false.
					if (toMatch.equals(candidate))
					{
						match = true;						
						break;
					}
				}
			}
			catch (Throwable t)
			{
				// any failure counts as no match
			}		

			return match ? 1 : 0;
		}
		catch (Throwable hash)
		{
			return 0;
		}
	}
	
	/**
	 * matchSignature ORs this into decodeB arguments, e.g. 0x44 | 50 gives 118. Class
	 * initialization sets it before any method here can run.
	 */
	private static int seed = 50;
}
