package com.calbelia.android.sdk.powapos.common.utils;

import java.io.ByteArrayOutputStream;

/**
 * PackBits run-length compression, as the printer's compressed raster command takes it
 */
public class PackBits {

    /**
     * Compresses data. A run of 2 to 128 equal bytes becomes (1 - length) and the byte; other
     * bytes go as (length - 1) and up to 128 literal bytes.
     * @param data bytes to compress
     * @param reserved number of zero bytes left at the front for the caller's command header
     * @return the reserved bytes followed by the compressed data
     */
    public byte[] compress(byte[] data, int reserved) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(new byte[reserved], 0, reserved);

        int i = 0;
        while (i < data.length) {
            int run = 1;
            while (i + run < data.length && run < 128 && data[i + run] == data[i]) {
                run++;
            }
            if (run > 1) {
                output.write(1 - run);
                output.write(data[i]);
                i += run;
                continue;
            }

            int start = i;
            int literal = 0;
            while (i < data.length && literal < 128
                    && !(i + 1 < data.length && data[i + 1] == data[i])) {
                i++;
                literal++;
            }
            output.write(literal - 1);
            output.write(data, start, literal);
        }
        return output.toByteArray();
    }
}
