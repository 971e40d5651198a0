/*
 * Validates a checksum for the fields it holds.
 */
package app.ui;

import java.util.zip.CRC32;

final class ChecksumRecord {
    long dataLength;
    byte[] body;
    long expectedCrc;
    protected byte[] header;

    public ChecksumRecord() {
    }

    public final void setHeader(byte[] data) {
        this.header = data;
    }

    public final boolean isChecksumValid() {
        CRC32 crc = new CRC32();

        // The checksum covers the first 4 header bytes and then the first dataLength body bytes,
        // so header and body must be at least that long.
        crc.update(header, 0, 4);

        crc.update(body, 0, (int) dataLength);
        return crc.getValue() == expectedCrc;

    }
}
