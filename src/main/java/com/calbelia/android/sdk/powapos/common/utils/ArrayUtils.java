package com.calbelia.android.sdk.powapos.common.utils;

/**
 * Array helpers
 */
public final class ArrayUtils {

    private ArrayUtils() { }

    /**
     * Joins arrays into a new one, in the order given
     * @param first first array
     * @param rest arrays to append after the first
     * @return a new array holding every byte of the given arrays
     */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }

        byte[] result = new byte[totalLength];
        System.arraycopy(first, 0, result, 0, first.length);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
