package com.calbelia.android.sdk.powapos.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte helpers
 */
public final class ByteUtils {

    private ByteUtils() { }

    /**
     * Checksum of a scanner (SSI) frame: the two's complement of the sum of its unsigned bytes,
     * kept to 16 bits and returned sign-extended, as the receiver rebuilds it from a signed high
     * byte and an unsigned low byte.
     * @param data bytes to sum
     * @return the 16 bit checksum
     */
    public static int checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return (short) -sum;
    }

    /**
     * Reads a stream to its end
     * @param inputStream stream to read
     * @return every byte read
     * @throws IOException when the stream fails
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Packs a number into binary coded decimal, two digits a byte, most significant byte first
     * @param value number to pack, 0 or more
     * @return one byte for up to two digits, two bytes for three or four digits, and so on
     */
    public static byte[] intToBCDArray(int value) {
        String digits = Integer.toString(value);
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }

        byte[] bcd = new byte[digits.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            int high = digits.charAt(2 * i) - '0';
            int low = digits.charAt(2 * i + 1) - '0';
            bcd[i] = (byte) ((high << 4) | low);
        }
        return bcd;
    }
}
