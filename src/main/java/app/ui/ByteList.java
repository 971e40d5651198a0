package app.ui;

import java.io.ByteArrayOutputStream;

/**
 * Growing list of bytes that printer commands are appended to.
 */
final class ByteList {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    void appendBytes(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
