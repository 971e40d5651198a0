/*
 * Opens and holds one process-wide link to a printer over one of three transports, chosen by an
 * integer: a TCP socket (0), a Bluetooth RFCOMM socket to an already bonded device (1), or a USB
 * bulk OUT endpoint (2). connect3 tears down any previous socket, opens the chosen transport,
 * wraps its output stream in a PrintStream and returns whether the link is ready; on failure it
 * posts a PendingItem on the default EventBus. The USB path registers broadcast receivers, finds
 * the device, claims its first interface and keeps the connection, interface and endpoint in
 * static fields that releaseUsb and disconnect clear. Text constants are rebuilt at run time by
 * the decode helpers from byte tables.
 */
package app.ui;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import au.com.dradetro.android.espresso.App;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;

public class PrinterConnection2 {
    /**
     * Input for the outer decode, which walks it as a running sum to rebuild strings; some entries
     * are also read as plain numbers to build decode's own arguments.
     */
    private static final byte[] encodedTable = {2, 110, -79, 116, 13, 8, -11, -2, 5, 23, -87, 69, 14, 1, 2, -7, 0, 19, -13, 1, -66, 7, -3, 13, -9, -6, 13, -1, 12, -8, 7, -5, -55, 2, 2, -12, -5, -1, 5, 3, 10, -7, -4, 9, 6, 3, -50, 50, 36, -1, -11, 7, -3, 13, -9, -6, 13, -1, 12, -8, 7, -5, -69, 87, 0, -15, -64, 16, -14, 15, 36, -7, 7, 8, -13, 15, 32, 17, -35, 40, 1, -2, 7, 1, -31, 35, 0, -11, -2, 14, -27, 36, -1, -11, 0, -15, -5, -11, 3, 12, -5, -35, 54, -3, -45, 37, 14, 1, 2, -7, 0, 19, -50, 54, -3, -45, 50, 4, -7, 7, 8, -13, 15, -36, -10, 52, -11, 17, 0, 9, -14, 7, -5, -11, 0, 4, 6, 15, -15, 15, -80, 80, 3, 7, -82, 84, -11, 4, 4, 12, 3, -13, 15, -11, 1, 69, 14, 1, 2, -76, 15, -8, 16, -1, -4, -3, -52, 60, -5, 19, -12, 21, -20, 19, -11, -53, 73, 0, -15, -50, 53, 4, 19, -9, 8, 1, -62, 41, 0, -15, 31, -25, 3, 19, -11, -4, 4, 28, -28, 21, 2, -17, 4, 7, -1, 1, 53, -19, 4, 13, 6, -9, 8, 1, -76, 69, 14, 1, 2, -7, 0, 19, -9, 7, -5, -69, 86, -3, -77, 87, 0, -15, -64, 82, 4, -7, 7, 8, -13, 15, -80, 0, -15, -32, 71, 11, -8, -66, 82, 1, -4, 7, 8, -82, 69, 13, 8, -82, 47, 2, -1, 5, -80, 73, 0, 17, 2, -9, 7, -5, -69, 81, 8, 1, -2, 7, 1, 1, 3, 0, -11, -2, 14, -75, 72, 14, -1, 0, -75, 87, 0, -15, -64, 71, 11, -8, 14, 1, -4, 7, 8, -82, 39, 10, -19, 13, -1, -3, -66, 82, 4, -7, 7, 8, 1, 3, 0, -11, -2, 14, -75, 8, 3, 36, -1, -11, 11, 16, -14, 15, 36, -7, 7, 8, -13, 15, -21, 8, 5, 2, 16, -51, 14, 0, -61, 53, 15, -8, 16, -1, -4, -3, -52, 57, 21, -21, 14, 5, -2, -5, -53, 41, 0, -15, 31, -13, -9, 15, -3, -2, 12, 2, -8, 8, 1, -29, 0, -15, -32, 37, 46, 1, 2, -7, 0, 19, -9, 7, -5, -69, 0, -15, -32, 49, 35, -9, 11, -3, 7, -5, -69, 70, 3, 19, -11, -4, 4, -67, 46, 1, 2, -7, 0, 19, -13, 1, -66, 55, 0, -15, -31, 1, 0, -15, -32, 73, 0, 17, 2, -9, 7, -5, -69, 75, 7, 8, -13, 15, -10, -3, 4, 4, -67, 13, 8, -11, -2, 5, 23, -87, 69, 11, -9, 10, 6, -6, 1, -66, 75, 7, 8, -13, 15, -10, -3, 4, 4, -67, 47, 2, -1, 5, -80, 15, -8, 16, -1, -4, -3, -52, 60, -5, 19, -12, 21, -20, 19, -11, -53, 73, 0, -15, -50, 53, 4, 19, -9, 8, 1, -62, 41, 0, -15, 31, -25, 3, 19, -11, -4, 4, 28, -25, 3, 17, -17, 4, 7, -1, 1, 9, 6, 3, -50, 86, -9, 6, -6, 12, 8, 1, -82, 50, 36, -1, -11, 0, -15, -32, 49, 35, -9, 11, -7, 1, -66, 2, 2, 2, 3, 2, 1, 3, -2, 5, 2, 2, 2, -1, 6, 1, 2, 2, -1, 13, -6, 2, 2, -1, 5, 2, 10, -6, 7, 51, -43, 43, -45, 3, 52, -2, -17, 8, -5, -11, 3, 12, -5, -35, 54, -3, -45, 37, 14, 1, 2, -7, 0, 19, -50, 54, -3, -45, 55, 0, -15, -32, 50, 4, -7, 7, 8, -13, 15, -36, -10, 52, -11, 17, 0, 9, -14, 7, -5};
    /**
     * Only used through bitwise AND to derive decode arguments.
     */
    private static int mask = 213;
    /**
     * USB and Bluetooth handles are static, so they outlive any one call. connect3 and
     * prepareUsbDevice fill them, and releaseUsb and disconnect clear them.
     */
    private static UsbManager usbManager;
    private static UsbDeviceConnection usbConnection;
    private static UsbInterface usbInterface;
    private static UsbEndpoint usbEndpoint;
    private static PendingIntent permissionIntent;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothSocket bluetoothSocket;
    private static BluetoothDevice bluetoothDevice;
    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private static volatile PrinterConnection2 instance = null;
    /**
     * Static and optimistic: connect3 sets it true before trying to open the link, and each
     * failure branch sets it back to false. Its value after the first switch decides whether the
     * output stream is built.
     */
    private static boolean connected = false;
    private String deviceAddress;
    private Socket socket;
    private OutputStream outputStream;
    /**
     * 0 means TCP, 1 Bluetooth and 2 USB. It defaults to 0, so disconnect before any connect3 runs
     * the TCP branch and finds no socket to close.
     */
    private int connectionType = 0;

    /**
     * Becomes true only once printStream exists. disconnect and the start of each connect3 reset
     * it.
     */
    boolean ready = false;

    /**
     * Built once at class load. The same decode arguments are used for the intent created in
     * connect3's USB branch, so the filter and that broadcast carry the same action.
     */
    private static IntentFilter usbAttachFilter = new IntentFilter(decode((byte) (encodedTable[17] - 1), (short) 240, (byte) encodedTable[76]));
    /**
     * Pairs with the intent built with the same arguments in connect3's USB branch.
     */
    private static IntentFilter detachFilter = new IntentFilter(decode((byte) -encodedTable[172], (short) 422, (byte) -encodedTable[104]));
    private static IntentFilter permissionFilter = new IntentFilter(decode((byte) -encodedTable[172], (short) (encodedTable[1] - 1), (byte) -encodedTable[104]));
    /**
     * Both receivers keep a reference to this instance. connect3 registers them for USB, and
     * disconnect or the USB failure path unregisters them.
     */
    private final ActionBroadcastReceiver usbReceiver = new ActionBroadcastReceiver(this);
    private final PermissionReceiver permissionReceiver = new PermissionReceiver(this);

    /**
     * Wraps outputStream. It is created at the end of a successful connect3, then flushed and
     * closed by disconnect.
     */
    PrintStream printStream;

    /**
     * Only UsbOutputStream's constructor writes this, from the endpoint, so it is set only after a
     * USB connect has got far enough to build that stream.
     */
    public int maxPacketSize;

    /**
     * Double-checked locking: the unsynchronised test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static PrinterConnection2 getInstance() {
        if (instance == null) {
            synchronized (PrinterConnection2.class) {
                if (instance == null) {
                    instance = new PrinterConnection2();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private PrinterConnection2() {
    }

    /**
     * Synchronized with connect3, so a teardown cannot interleave with a connect. A failed flush
     * is swallowed on its own so close still runs. Any other exception skips the remaining steps,
     * but the two flags below are reset in every case.
     */
    public final synchronized void disconnect() {
        try {
            try {
                if (printStream != null) {
                    printStream.flush();
                }
            } catch (Exception ignored) {
            }
            if (printStream != null) {
                printStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            // Closes the transport matching the type stored by the last connect3.
            switch (connectionType) {
                case 0:
                    if (socket != null) {
                        socket.close();
                    }
                    break;
                case 1:
                    if (bluetoothSocket != null) {
                        bluetoothSocket.close();
                        bluetoothDevice = null;
                    }
                    break;
                case 2:
                    try {
                        // Context.unregisterReceiver throws IllegalArgumentException for a
                        // receiver that is not registered, for example when the USB connect failed
                        // and already unregistered. Catching it lets releaseUsb still run.
                        App.context.unregisterReceiver(usbReceiver);
                        App.context.unregisterReceiver(permissionReceiver);
                    } catch (IllegalArgumentException e) {
                        decode((byte) (encodedTable[393] - 1), (short) 515, (byte) encodedTable[5]);
                        decode((byte) encodedTable[39], (short) 449, (byte) encodedTable[171]);
                    }
                    releaseUsb();
            }
        } catch (IOException e) {
        } catch (Exception e) {
        }
        connected = false;
        ready = false;
    }

    /**
     * Releases the claimed interface before closing the connection that owns it, then nulls every
     * handle. The next prepareUsbDevice therefore reopens the device and claims the interface
     * again instead of reusing closed objects.
     */
    static void releaseUsb() {
        if (usbConnection != null) {
            if (usbInterface != null) {
                usbConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbConnection.close();
            usbConnection = null;
        }
        usbEndpoint = null;
    }

    /**
     * Works in two phases. First it opens the transport, leaving connected false on any failure.
     * Then, if still connected, it gets an output stream and wraps it in a PrintStream. It returns
     * ready, so false covers both phases. On an open failure the TCP and Bluetooth branches, and
     * any exception in the USB branch, post a PendingItem. A Bluetooth address with no bonded
     * match, or a USB device that is not found, only returns false.
     */
    public final synchronized boolean connect3(String deviceAddress, int connectionType) {
        decode((byte) encodedTable[28], (short) 561, (byte) encodedTable[12]);
        decode((byte) (mask & 383), (short) 427, (byte) encodedTable[117]);
        this.deviceAddress = deviceAddress;
        this.connectionType = connectionType;
        ready = false;
        // Close errors on the old sockets are ignored, so a stale socket cannot block the new
        // attempt. The references are nulled next in any case.
        try {
            if (socket != null) socket.close();
            if (bluetoothSocket != null) bluetoothSocket.close();
        } catch (IOException e) {
        }
        outputStream = null;
        socket = null;
        bluetoothSocket = null;
        bluetoothDevice = null;
        connected = true;
        EventBus bus = EventBus.getDefault();
        switch (this.connectionType) {
            case 0:
                try {
                    socket = new Socket();
                    // Port 9100 is the usual raw printing port. connect without a timeout blocks
                    // this thread, and the monitor, until the link is made or the platform gives
                    // up.
                    InetSocketAddress remoteAddr = new InetSocketAddress(deviceAddress, 9100);
                    socket.connect(remoteAddr);
                } catch (InterruptedIOException igo) {
                    decode((byte) -encodedTable[104], (short) ((byte) -encodedTable[104] | 18), (byte) encodedTable[69]);
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 454), (byte) encodedTable[48])));
                    connected = false;
                    break;
                } catch (IllegalArgumentException iae) {
                    decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 514), (byte) encodedTable[12]);
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 454), (byte) encodedTable[48])));
                    connected = false;
                    break;
                } catch (IOException ioe) {
                    decode((byte) (encodedTable[575] + 1), (short) 261, (byte) encodedTable[117]);
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 454), (byte) encodedTable[48])));
                    connected = false;
                    break;
                } catch (Exception e) {
                    decode((byte) (encodedTable[575] + 1), (short) 261, (byte) encodedTable[117]);
                    new StringBuilder().append(decode((byte) (encodedTable[393] - 1), (short) ((byte) (encodedTable[393] - 1) | 66), (byte) encodedTable[117])).append(e.getCause());
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 454), (byte) encodedTable[48])));
                    connected = false;
                    break;
                }
                break;
            case 1:
                try {
                    // getDefaultAdapter returns null on hardware without Bluetooth. The
                    // NullPointerException that follows lands in the generic Exception clause
                    // below.
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    bluetoothAdapter.isEnabled();
                    // Only bonded devices are searched, and their addresses are compared with
                    // deviceAddress by exact, case-sensitive equals. The first match is kept.
                    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice devices : pairedDevices) {
                            if (devices.getAddress().equals(deviceAddress)) {
                                bluetoothDevice = devices;
                                break;
                            }
                        }
                    }
                    if (bluetoothDevice != null) {
                        UUID uuid = UUID.fromString(decode((byte) encodedTable[11], (short) encodedTable[105], (byte) (encodedTable[105] - 3)));
                        // Discovery is cancelled first, since an ongoing scan competes with the
                        // RFCOMM connection attempt.
                        bluetoothAdapter.cancelDiscovery();
                        bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                        try {
                            bluetoothSocket.connect();
                        } catch (IOException connectFailure) {
                            try {
                                bluetoothSocket.close();
                            } catch (IOException ignored) {
                            }
                            throw connectFailure;
                        }
                    } else {
                        // No bonded device has this address. The method returns false without
                        // posting an event.
                        connected = false;
                    }
                } catch (InterruptedIOException igo) {
                    decode((byte) -encodedTable[104], (short) ((byte) -encodedTable[104] | 18), (byte) encodedTable[69]);
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 454), (byte) encodedTable[48])));
                    connected = false;
                    break;
                } catch (IllegalArgumentException iae) {
                    decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 514), (byte) encodedTable[12]);
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 454), (byte) encodedTable[48])));
                    connected = false;
                    break;
                } catch (IOException ioe) {
                    decode((byte) (encodedTable[575] + 1), (short) 261, (byte) encodedTable[117]);
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 454), (byte) encodedTable[48])));
                    connected = false;
                    break;
                } catch (Exception e) {
                    decode((byte) (encodedTable[575] + 1), (short) 261, (byte) encodedTable[117]);
                    new StringBuilder().append(decode((byte) (encodedTable[393] - 1), (short) ((byte) (encodedTable[393] - 1) | 66), (byte) encodedTable[117])).append(e.getCause());
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) ((byte) encodedTable[76] | 454), (byte) encodedTable[48])));
                    connected = false;
                    break;
                }
                break;
            case 2:
                decode((byte) encodedTable[28], (short) 531, (byte) encodedTable[69]);
                try {
                    usbManager = (UsbManager) (App.context).getSystemService(
                            decode(((byte) (encodedTable[16])), (short) (encodedTable[16] | 488), (byte) encodedTable[13]));

                    // Request code 0 and flags 0. This intent is handed to requestPermission, so
                    // the grant result is broadcast with the action that usbAttachFilter matches,
                    // and usbReceiver receives it.
                    permissionIntent = PendingIntent.getBroadcast(App.context, 0, new Intent(decode((byte) (encodedTable[17] - 1), (short) 240, (byte) encodedTable[76])), 0);
                    PendingIntent.getBroadcast(App.context, 0, new Intent(decode((byte) -encodedTable[172], (short) 422, (byte) -encodedTable[104])), 0);
                    PendingIntent.getBroadcast(App.context, 0, new Intent(decode((byte) -encodedTable[172], (short) (encodedTable[1] - 1), (byte) -encodedTable[104])), 0);

                    // usbReceiver listens on the first filter, and permissionReceiver on both of
                    // the others.
                    App.context.registerReceiver(usbReceiver, usbAttachFilter);
                    App.context.registerReceiver(permissionReceiver, detachFilter);
                    App.context.registerReceiver(permissionReceiver, permissionFilter);

                    // The receivers stay registered when no device is found, until disconnect
                    // removes them.
                    if (findUsbDevice() == null) {
                        connected = false;
                    }
                } catch (Exception e) {
                    connected = false;
                    try {
                        App.context.unregisterReceiver(usbReceiver);
                        App.context.unregisterReceiver(permissionReceiver);
                    } catch (IllegalArgumentException iae) {
                        decode((byte) (encodedTable[393] - 1), (short) 515, (byte) encodedTable[5]);
                        decode((byte) encodedTable[39], (short) 449, (byte) encodedTable[171]);
                    }
                    releaseUsb();
                    decode((byte) (encodedTable[393] - 1), (short) ((byte) (encodedTable[393] - 1) | 328), (byte) (encodedTable[85] - 1));
                    bus.post(new PendingItem(decode((byte) encodedTable[76], (short) encodedTable[16], (byte) encodedTable[79])));
                }
                break;
        }

        // Reached only when the first phase left connected true.
        if (connected) {
            switch (this.connectionType) {
                case 0:
                    try {
                        outputStream = socket.getOutputStream();
                    } catch (IOException e) {
                        decode((byte) encodedTable[380], (short) 506, (byte) encodedTable[77]);
                        return false;
                    }
                    break;
                case 1:
                    try {
                        // An IOException here does not return at once. outputStream stays null, so
                        // new PrintStream below throws NullPointerException and the method returns
                        // false there.
                        outputStream = bluetoothSocket.getOutputStream();
                    } catch (IOException e) {
                        decode((byte) encodedTable[380], (short) 506, (byte) encodedTable[77]);
                    } catch (NullPointerException ne) {
                        decode((byte) encodedTable[380], (short) 506, (byte) encodedTable[77]);

                        return false;
                    }
                    break;
                case 2:
                    try {
                        // A null endpoint, meaning no bulk OUT endpoint was found, makes the
                        // UsbOutputStream constructor throw, and that exception is caught here.
                        outputStream = new UsbOutputStream(usbConnection, usbEndpoint);
                    } catch (Exception ex) {
                        decode((byte) (encodedTable[393] - 1), (short) 324, (byte) encodedTable[575]);
                        return false;
                    }
                    break;
            }
            try {
                // PrintStream's constructor throws NullPointerException for a null stream, which
                // catches any branch that left outputStream unset.
                printStream = new PrintStream(outputStream);
            } catch (NullPointerException npe) {
                new StringBuilder(decode((byte) (encodedTable[575] + 1), (short) 280, (byte) (encodedTable[17] - 1))).append(npe.getMessage()).append(npe.getStackTrace());
                return false;
            }
            ready = true;
        }

        return ready;
    }

    /**
     * Scans every attached USB device whose device name equals deviceAddress, so for USB the
     * address is a device name. Permission is requested when missing, but the request is
     * asynchronous. prepareUsbDevice then returns false, so a first connect made before the grant
     * yields null. The loop does not stop at a match, so a later matching device that prepares
     * successfully replaces an earlier one.
     */
    private UsbDevice findUsbDevice() {
        UsbDevice usbDevice = null;
        for (final UsbDevice usbDev : usbManager.getDeviceList().values()) {
            if (usbDev.getDeviceName().contentEquals(deviceAddress)) {
                if (!usbManager.hasPermission(usbDev)) {
                    usbManager.requestPermission(usbDev, permissionIntent);
                }
                if (prepareUsbDevice(usbDev)) {
                    usbDevice = usbDev;
                }
            }
        }
        return usbDevice;
    }

    @Override
    public String toString() {
        // Builds the text from two decoded pieces with deviceAddress between them.
        return new StringBuilder(decode((byte) encodedTable[353], (short) 256, (byte) encodedTable[69])).append(deviceAddress).append(decode((byte) (encodedTable[9] + 1), (short) 207, (byte) encodedTable[16])).toString();
    }

    /**
     * Opens the device and claims its first interface, reusing the static handles when they are
     * already set. It also picks the bulk OUT endpoint for UsbOutputStream. It returns false when
     * permission is still missing or anything throws. Otherwise it returns true.
     */
    private static boolean prepareUsbDevice(final UsbDevice device) {
        boolean result;
        try {
            result = true;
            decode((byte) (encodedTable[76] + 1), (short) encodedTable[0], (byte) encodedTable[13]);
            decode((byte) encodedTable[76], (short) 206, (byte) encodedTable[4]);

            // A connection kept from an earlier call is reused as it is, and only a missing one is
            // opened. Opening needs permission, so without it the method asks again and returns
            // false.
            if (usbConnection == null) {
                if (!usbManager.hasPermission(device)) {
                    usbManager.requestPermission(device, permissionIntent);
                    return false;
                }
                decode((byte) (encodedTable[76] + 1), (short) encodedTable[0], (byte) encodedTable[13]);
                decode((byte) encodedTable[76], (short) (mask & 992), (byte) encodedTable[77]);
                usbConnection = usbManager.openDevice(device);
            } else {
                decode((byte) (encodedTable[76] + 1), (short) encodedTable[0], (byte) encodedTable[13]);
                decode((byte) -encodedTable[172], (short) 578, (byte) encodedTable[67]);
            }
            if (usbConnection != null) {
                decode((byte) (encodedTable[76] + 1), (short) encodedTable[0], (byte) encodedTable[13]);
                decode((byte) encodedTable[76], (short) encodedTable[258], (byte) encodedTable[43]);
                // When an interface is already claimed, usbEndpoint keeps whatever an earlier call
                // chose.
                if (usbInterface == null) {
                    decode((byte) (encodedTable[76] + 1), (short) encodedTable[0], (byte) encodedTable[13]);
                    decode((byte) encodedTable[76], (short) (encodedTable[76] | 128), (byte) -encodedTable[172]);
                    usbInterface = device.getInterface(0);
                    // force set to true makes Android detach any kernel driver bound to the
                    // interface before claiming it.
                    usbConnection.claimInterface(usbInterface, true);
                    int usbCount = usbInterface.getEndpointCount();
                    decode((byte) (encodedTable[76] + 1), (short) encodedTable[0], (byte) encodedTable[13]);
                    decode((byte) encodedTable[76], (short) 341, (byte) encodedTable[67]);
                    // Without a bulk OUT endpoint usbEndpoint stays null.
                    if (usbCount >= 1) {
                        for (int k = 0; k < usbCount; k++) {
                            // The last bulk OUT endpoint wins.
                            if (usbInterface.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                if (usbInterface.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_OUT) {
                                    usbEndpoint = usbInterface.getEndpoint(k);
                                } else {
                                    usbInterface.getEndpoint(k).getDirection();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            decode((byte) (encodedTable[76] + 1), (short) encodedTable[0], (byte) encodedTable[13]);
            decode((byte) -encodedTable[172], (short) 139, (byte) (encodedTable[9] + 1));
            result = false;
        }
        decode((byte) (encodedTable[76] + 1), (short) encodedTable[0], (byte) encodedTable[13]);
        decode((byte) encodedTable[47], (short) 174, (byte) encodedTable[4]);
        return result;
    }

    /**
     * Throwing here means the singleton cannot be duplicated through clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Reads an array of encoded bytes from an encoded table, then returns a string by decoding the bytes.
     *
     * @param stage    a value used to decode the encoded bytes.
     * @param startIdx a value used to determine the index of the first byte to read from the encoded table.
     * @param offset   a value used to determine the length of the array of encoded bytes to read.
     * @return a string constructed from the array of encoded bytes in the encoded table after being decoded.
     */
    private static String decode(int stage, short startIdx, short offset) {
        // Emits offset + 2 bytes. The first is 117 - stage, and each later one adds et[index] - 2
        // to the one before. For example, a stage argument of 10 gives a first byte of 107. Reads
        // start at 582 - startIdx and cover offset + 1 entries, so the caller must keep indices up
        // to 582 - startIdx + offset inside the table, and offset must be at least -1.
        final byte[] et = encodedTable;
        stage = 117 - stage;
        int index = 581 - startIdx;
        int x = 0;

        // offset is a short, but every caller passes a byte, so the array holds at most 129
        // elements.
        byte[] a = new byte[offset + 2];
        while (true) {
            index += 1;
            a[x] = (byte) stage;
            if (++x == offset + 2) {
                // The String(byte[], int) constructor uses 0 as the high byte of each char, so
                // every byte maps to one char from 0 to 255. intern returns the shared copy for
                // equal strings.
                return new String(a, 0).intern();
            }
            // Arithmetic is done in int and truncated to a byte only when stored, so the byte
            // order wraps modulo 256.
            stage = et[index] + stage - 2;
        }
    }

    /**
     * An OutputStream over one USB bulk endpoint that sends data in chunks no larger than the
     * endpoint's max packet size, through a scratch buffer of that size. It is a non-static inner
     * class, so it can write the outer instance's maxPacketSize.
     */
    public final class UsbOutputStream extends OutputStream {

        private final UsbDeviceConnection connection;
        private final UsbEndpoint endpoint;
        /**
         * Milliseconds given to each bulkTransfer call.
         */
        private int timeout = 2000;
        /**
         * Scratch buffer reused for every chunk, sized to one packet by the constructor.
         */
        private byte[] buffer = null;
        private PrinterConnection2 owner = PrinterConnection2.this;
        /**
         * Input for the inner decode, independent of the outer table with the same name.
         */
        private static final byte[] encodedTable = {124, -57, 81, -4, -79, 9, 0, -13, 14, -15, 84, -19, 9, 1, 23, -30, 17, -13, -5, 13, 1, -13, 74, -1, 9, -70, 5, -8, -3, 7, 1, 12, -23, 8, 5, -9, 1, 10, -17, 21, 69, -85, 2, 17, 66, -66, -10, 1, 75, -84, 2, 17, -13, -5, 13, 1, -13, 82, -70, 5, -8, -3, 7, 1, 68, 0, -14, 16, -13, -2, 4, -6, 2, -67, -12, -6, 7, -6, 84, 2, 17, 66, -66, -19, 15, 0, 1, -13, -1, 10, -17, 21, 69, -66, -19, 15, 0, 1, -13, 82};

        /**
         * Reads an array of encoded bytes, and returns a string by decoding the bytes transformed by an algorithm.
         *
         * @param startIdx a value used to determine the index of the first byte to read from the encoded table.
         * @param count    a value used to determine the length of the array of encoded bytes.
         * @param offset   a value used for decoding the read bytes.
         * @return a string constructed from an encoded array of bytes in the encoded table after being decoded.
         */
        private static String decode(int startIdx, int count, byte offset) {
            // Emits count + 1 bytes. The first is offset + 32, and each later one subtracts the
            // next table entry from the one before. The count entries read are those from startIdx
            // + 5 through startIdx + 4 + count, so those indices must exist.
            int index = startIdx + 4;
            int length = count + 1;
            int value = offset + 32;
            int x = 0;
            final byte[] et = encodedTable;

            byte[] a = new byte[length];
            int last = length - 1;
            while (true) {
                index += 1;
                a[x] = (byte) value;
                if (x == last) {
                    return new String(a, 0).intern();
                }

                x += 1;
                value -= et[index];
            }
        }

        /**
         * Private, so only the outer class creates it. A null endpoint throws at getMaxPacketSize
         * before any state is set, and connect3 relies on that to report failure.
         */
        private UsbOutputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = connection;
            this.endpoint = endpoint;
            timeout = 2000;
            // Publishes the packet size on the outer instance for code that uses the connection.
            maxPacketSize = endpoint.getMaxPacketSize();
            decode(61, encodedTable[29], encodedTable[40]);
            decode(26, encodedTable[37], (byte) 77);

            // For a 64-byte packet size the scratch buffer holds 64 bytes, and no single transfer
            // is larger.
            int maxBufferLength = endpoint.getMaxPacketSize();
            buffer = new byte[maxBufferLength];
        }

        @Override
        public final void write(int oneByte) throws IOException {
            write(new byte[]{(byte) oneByte});
        }

        @Override
        public final void write(byte[] buffer, int offset, int count) throws IOException {
            // Locking on the stream stops concurrent writers from overwriting the shared scratch
            // buffer or interleaving their chunks.
            synchronized (this) {
                decode(61, encodedTable[29], encodedTable[40]);
                decode(encodedTable[22], encodedTable[8], (byte) -encodedTable[41]);
                decode(encodedTable[23], encodedTable[6], encodedTable[6]);
                decode(encodedTable[23], encodedTable[29], encodedTable[6]);
                decode(encodedTable[64], (byte) -encodedTable[71], encodedTable[6]);
                decode(88, encodedTable[29], encodedTable[6]);

                // Each pass copies at most one packet and sends it. It then advances by the count
                // bulkTransfer reports, not by the count copied. With 150 bytes and 64-byte
                // packets, full transfers send 64, 64 and 22. If only 40 of a 64-byte chunk go
                // through, the next copy starts 40 bytes further on and resends the rest. A result
                // of 0 leaves count unchanged, so the same chunk is tried again.
                while (count > 0) {
                    int length;
                    if (count > this.buffer.length) {
                        length = this.buffer.length;
                    } else {
                        length = count;
                    }
                    System.arraycopy(buffer, offset, this.buffer, 0, length);
                    int result = connection.bulkTransfer(endpoint, this.buffer, length, timeout);
                    // bulkTransfer reports failure, including a timeout, as a negative value. The
                    // stream is closed and an IOException is thrown, with the text from the inner
                    // decode as its message.
                    if (result < 0) {
                        decode(61, encodedTable[29], encodedTable[40]);
                        decode(36, 25, encodedTable[6]);
                        close();
                        throw new IOException(decode((byte) -encodedTable[71], (byte) (encodedTable[39] - 1), encodedTable[44]));
                    }
                    count -= result;
                    offset += result;
                }
            }
        }
    }
}
