/*
 * Checks the app's own archive file and returns a status code: 0 when every check passes, 1 to 7
 * for the check that failed, and 8 for any error. Class names, method names and the open mode are
 * rebuilt at run time by decodeString from one shared byte table. All file access goes through
 * reflection on a RandomAccessFile. Each block read is compared by CRC-32 against fixed constants.
 */
package app.ui;

import android.app.Activity;

import java.io.RandomAccessFile;
import java.util.zip.CRC32;

public final class IntegrityChecker {

	/**
	 * decodeString reads this table, and the call sites also pass single elements of it as key
	 * arguments. Changing any byte alters every decoded name.
	 */
	private static final byte[] encodedData = {
            83, -114,  73, -28,  -8,   1,   8, -22,  42,  11,
            -8,   1,   8, -25,  52,  -4,   5,  18,  -2,  14,
            -2,  18,  -7,  -3,   3,  12, -41,  60,   0, -10,
            19,  -4,  26, -16, -46,  64,  11, -60,  41,  20,
            18,  -5,  16,   3, -39,  39,   5,   7,  19,   5,
           -40,  40,   8,  -2,   3,  20, -31,  22,   7,  13,
            -5,  11,   3, -29,  49,  -6,   6, -16,  22,  24,
            -7,  -8,   1,   8, -12,  26,  12,   8,   7,  -9,
             5,  11,  18,  -5,  19,   2,  -1,   0, -49,  58,
            17,   4,  11, -10,  14,  11, -65,  26,  49,   4,
            11, -10,  24,   1
    };
    /**
     * Used at one call site as a key offset (seed - 4).
     */
    private static int seed = 82;

    /**
     * Callers receive verifyArchive's status code unchanged.
     */
    public static int checkIntegrity(Activity activity){
            return verifyArchive(activity);
    }

	/**
	 * Builds a string of 24 - lengthKey bytes. The first byte is charKey + 97. Each later byte is
	 * the previous byte plus table[position] minus 5, where position starts at 82 - offsetKey and
	 * advances by one per byte. For example, lengthKey 20 yields 4 bytes. The hibyte-0 String
	 * constructor maps each byte to a char, and the result is interned.
	 */
	private static String decodeString(int lengthKey, int offsetKey, int charKey) {
        int index = 0;
        int length = 24 - lengthKey;
        byte[] table = encodedData;
        int position = 81 - offsetKey;
        int value = charKey + 97;
        byte[] data = new byte[length];

        while (true) {
            position++;
            data[index++] = (byte) value;
            if (index == length) {
                return new String(data, 0).intern();
            }
            value = table[position] + value - 5;
        }
	}

	private static int verifyArchive(Activity context) {
        RandomAccessFile raf;
        try {
            // The path comes from a no-argument method invoked reflectively on the activity.
            // Opening runs in its own try block so that code 8 can be returned before any file
            // handle exists.
            String path = (String) Class.forName(decodeString(encodedData[5], encodedData[28], encodedData[28]))
                    .getMethod(decodeString(encodedData[66], -encodedData[3], encodedData[66]), (Class<?>[]) null)
                    .invoke(context, (Object[]) null);
            String mode = decodeString(encodedData[69] - 1, encodedData[28], encodedData[90]);
            raf = new RandomAccessFile(path, mode);
        } catch (Throwable e) {
            return 8;
        }

        try {
            Class<?> fileClass = Class.forName(decodeString(encodedData[28], encodedData[28] | 0x33, -encodedData[79]));

            // The read position is 22 bytes before the long returned by a no-argument method on
            // the open file.
            long position = (Long) fileClass.getMethod(decodeString(encodedData[17], encodedData[35], encodedData[9]), (Class<?>[]) null)
                    .invoke(raf, (Object[]) null) - 22L;
            fileClass.getMethod(decodeString(encodedData[39], encodedData[24], encodedData[17]), long.class)
                    .invoke(raf, new Object[]{position});

            // The same CRC object and 8-byte buffer are reused for every block that is read.
            CRC32 crc = new CRC32();
            byte[] aChecksumRecord = new byte[8];
            fileClass.getMethod(decodeString(encodedData[42] - 1, encodedData[2] - 1, encodedData[90]), byte[].class)
                    .invoke(raf, new Object[]{aChecksumRecord});
            crc.update(aChecksumRecord);
            // The first 8-byte block must match one fixed CRC, or code 1 is returned.
            if (crc.getValue() != 2844092735L) {
                raf.close();
                return 1;
            }

            // Multi-byte values are stored least-significant byte first, so reverseBytes restores
            // Java's order. A reversed count above 32767 becomes negative, and then the loop body
            // never runs.
            int entryCount = Short.reverseBytes((Short) fileClass.getMethod(decodeString(encodedData[42] - 1, encodedData[9], encodedData[90]), (Class<?>[]) null)
                    .invoke(raf, (Object[]) null));
            // An int-argument method is called with 6 here, and later with 20 and 12 between
            // reads.
            fileClass.getMethod(decodeString(encodedData[42] - 1, encodedData[27] - 1, encodedData[17]), int.class)
                    .invoke(raf, new Object[]{6});
            // The reversed int is sign-extended to long and then passed to the long-argument
            // method also used above.
            long offset = Integer.reverseBytes((Integer) fileClass.getMethod(decodeString(encodedData[90], seed - 4, encodedData[90]), (Class<?>[]) null)
                    .invoke(raf, (Object[]) null));
            fileClass.getMethod(decodeString(encodedData[39], encodedData[24], encodedData[17]), long.class)
                    .invoke(raf, new Object[]{offset});

            // Value of the first entry; later entries are compared against it
            int firstEntryValue = -1;
            // Each pass reads one entry's 8-byte block, a 2-byte length, a 4-byte value and then
            // that many data bytes.
            while (entryCount-- > 0) {
                fileClass.getMethod(decodeString(encodedData[42] - 1, encodedData[2] - 1, encodedData[90]), byte[].class)
                        .invoke(raf, new Object[]{aChecksumRecord});
                // The reset makes each entry's CRC cover only its own 8-byte block plus its data.
                crc.reset();
                crc.update(aChecksumRecord);
                if (crc.getValue() != 1388741895L) {
                    raf.close();
                    return 2;
                }

                fileClass.getMethod(decodeString(encodedData[42] - 1, encodedData[27] - 1, encodedData[17]), int.class)
                        .invoke(raf, new Object[]{20});
                // A reversed length above 32767 is negative, so the allocation throws and the
                // outer catch returns 8.
                byte[] entryData = new byte[Short.reverseBytes((Short) fileClass.getMethod(decodeString(encodedData[42] - 1, encodedData[9], encodedData[90]), (Class<?>[]) null)
                        .invoke(raf, (Object[]) null))];
                fileClass.getMethod(decodeString(encodedData[42] - 1, encodedData[27] - 1, encodedData[17]), int.class)
                        .invoke(raf, new Object[]{12});
                int entryValue = Integer.reverseBytes((Integer) fileClass.getMethod(decodeString(encodedData[90], seed - 4, encodedData[90]), (Class<?>[]) null)
                        .invoke(raf, (Object[]) null));
                fileClass.getMethod(decodeString(encodedData[42] - 1, encodedData[2] - 1, encodedData[90]), byte[].class)
                        .invoke(raf, new Object[]{entryData});
                crc.update(entryData);
                long entryCrc = crc.getValue();

                // The first entry whose value is not negative becomes the reference. Until then,
                // each entry must match the single CRC checked here, or code 3 is returned.
                if (firstEntryValue < 0) {
                    if (entryCrc != 3286905046L) {
                        raf.close();
                        return 3;
                    }
                    firstEntryValue = entryValue;
                    continue;
                }
                // Entries with none of the three listed CRCs must have a value from 0 up to the
                // reference value. Listed entries must have a value of at least the reference.
                // With a reference of 100, an unlisted entry at 150 returns 7, while a listed
                // entry at 50 returns 5.
                if (entryCrc != 2305745111L && entryCrc != 4254087999L && entryCrc != 3845907709L) {
                    if (entryValue < 0) {
                        raf.close();
                        return 6;
                    }
                    if (entryValue > firstEntryValue) {
                        raf.close();
                        return 7;
                    }
                    continue;
                }
                if (entryValue < firstEntryValue) {
                    raf.close();
                    return 5;
                }
            }
            raf.close();
            return 0;
        } catch (Throwable e) {
            try {
                raf.close();
            } catch (Throwable ignored) {
            }
            return 8;
        }
    }
}
