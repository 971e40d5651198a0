package au.com.dradetro.android.espresso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the T-series MCU that PowaSimSocketConn talks to: a socket on 127.0.0.1 that keeps
 * every frame it receives and answers what the driver waits for. It gives its versions and serial
 * number, acknowledges each full printer chunk, reports a printer job done after its last chunk,
 * reports the cash drawer open once told to open it, and sends scanned codes as HID key reports.
 */
final class TSeriesStandIn {
    static final byte MCU = 0x00, PRINTER = 0x01, CASH_DRAWER = 0x02, HID = 0x0A;
    static final byte DATA = 0x00, ACKNOWLEDGEMENT = 0x01;

    private final ServerSocket server;
    private final List<byte[]> frames = new ArrayList<>();
    private volatile OutputStream out;
    private boolean drawerOpen;
    private volatile boolean ended;

    TSeriesStandIn() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "TSeriesStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void serve() {
        try (Socket socket = server.accept()) {
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            byte[] header = new byte[5];
            while (readFully(in, header)) {
                int length = (header[0] & 0xFF) | ((header[1] & 0xFF) << 8);
                byte[] frame = Arrays.copyOf(header, Math.max(length, 5));
                if (!readFully(in, frame, 5, frame.length - 5)) {
                    return;
                }
                synchronized (frames) {
                    frames.add(frame);
                }
                answer(frame);
            }
        } catch (IOException | InterruptedException e) {
            // the driver went away
        } finally {
            ended = true;
        }
    }

    /** Whether the driver's connection has ended. */
    boolean ended() {
        return ended;
    }

    private void answer(byte[] frame) throws IOException, InterruptedException {
        byte[] payload = Arrays.copyOfRange(frame, 5, frame.length);
        if (frame[2] == MCU && frame[3] == DATA && payload.length > 0 && payload[0] >= 0 && payload[0] <= 2) {
            send(MCU, DATA, new String[]{"1003", "T25", "SN0001"}[payload[0]].getBytes(StandardCharsets.US_ASCII));
        } else if (frame[2] == PRINTER && frame.length == 255) {
            send(PRINTER, ACKNOWLEDGEMENT, new byte[0]);
        } else if (frame[2] == PRINTER) {
            // online, buffer free, no errors, job printed
            send(PRINTER, DATA, new byte[]{0x00, 0x00, 0x00, 0x31});
        } else if (frame[2] == CASH_DRAWER && payload.length > 0) {
            if (payload[0] == 0x01) {
                drawerOpen = true;
            } else if (payload[0] == 0x02) {
                send(CASH_DRAWER, DATA, new byte[]{(byte) (drawerOpen ? 1 : 0)});
            }
        }
    }

    /** Sends a frame after a short pause, so that each of the driver's reads holds one frame. */
    synchronized void send(byte device, byte type, byte[] payload) throws IOException, InterruptedException {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) (frame.length >> 8);
        frame[2] = device;
        frame[3] = type;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        sendBytes(frame);
    }

    synchronized void sendBytes(byte[] bytes) throws IOException, InterruptedException {
        Thread.sleep(30);
        out.write(bytes);
        out.flush();
    }

    /** A HID key report holding the digits of a code, then Enter. */
    static byte[] scanReport(String digits) {
        byte[] report = new byte[digits.length() + 3];
        for (int i = 0; i < digits.length(); i++) {
            char digit = digits.charAt(i);
            report[i + 2] = (byte) (digit == '0' ? 0x27 : 0x1E + digit - '1');
        }
        report[report.length - 1] = 0x28;
        return report;
    }

    /** The payloads of the frames received for a device, joined. */
    byte[] received(byte device) {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        synchronized (frames) {
            for (byte[] frame : frames) {
                if (frame[2] == device) {
                    joined.write(frame, 5, frame.length - 5);
                }
            }
        }
        return joined.toByteArray();
    }

    void close() throws IOException {
        server.close();
        if (out != null) {
            out.close();
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        return readFully(in, buffer, 0, buffer.length);
    }

    private static boolean readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int read = in.read(buffer, offset, length);
            if (read < 0) {
                return false;
            }
            offset += read;
            length -= read;
        }
        return true;
    }
}
