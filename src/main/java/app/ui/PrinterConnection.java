/*
 * Keeps one shared printer link and exposes it as printStream: a TCP socket on port 9100, a
 * Bluetooth RFCOMM socket to a bonded device, or a USB bulk OUT endpoint wrapped in
 * UsbOutputStream. connect2 stores the address and type, closes earlier sockets and opens the
 * chosen link. Only while the static connecting flag stays true does it build the output stream
 * and PrintStream, and it sends ESC @ if initOnConnect is set. close reverses this according to
 * the stored type. USB handles live in static fields shared by openUsbDevice and releaseUsb, and
 * intent actions are built at run time by decodeString.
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

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps / encapsulates an output stream to a printer, via various connections (wifi, bluetooth, USB).
 */
public class PrinterConnection {
	/**
	 * Output stream that writes to a USB printer through bulk transfers.
	 */
	public final class UsbOutputStream extends OutputStream {

		private final UsbDeviceConnection connection;
        private final UsbEndpoint endpoint;
		/**
		 * Milliseconds each bulkTransfer may block before it gives up.
		 */
		private int timeout = 2000;
		private byte[] buffer = null;

		private UsbOutputStream(UsbDeviceConnection connection,
				UsbEndpoint endpoint) {
			this.connection = connection;
			this.endpoint = endpoint;
            this.timeout = 2000;
            // One packet's worth of staging space; the constructor throws NullPointerException
            // when endpoint is null, and connect2 catches that.
            this.buffer = new byte[this.endpoint.getMaxPacketSize()];
		}

		@Override
		public final void write(int oneByte) throws IOException {
			this.write(new byte[] { (byte) oneByte });
		}

		@Override
		public final void write(byte[] buffer, int offset, int count)
				throws IOException {
			// Locking the stream keeps chunks of concurrent writes from mixing in the shared
			// staging buffer.
			synchronized (this) {
				while (count > 0) {
					// Sends at most one packet per transfer: with a 64-byte packet and count 150,
					// chunks of 64, 64 and 22 go out if each transfer takes everything.
					int amountToTransfer = count > this.buffer.length ? this.buffer.length
							: count;
	                System.arraycopy(buffer, offset, this.buffer, 0, amountToTransfer);

	                int actualAmountTransferred = this.connection.bulkTransfer(this.endpoint, this.buffer, amountToTransfer, this.timeout);

	                if (actualAmountTransferred < 0) {
	                    byte index = (byte) (lookupTable[6] - 1);
	                    // A negative return means the transfer failed or timed out, and the write
	                    // aborts with IOException; bytes already sent stay sent.
	                    throw new IOException(decodeString(index, index, index).intern());
	                }
	                else
	                {
	                    // bulkTransfer may accept fewer bytes than asked, so the window advances
	                    // by the amount actually sent and the rest is copied again.
	                    count -= actualAmountTransferred;
	                    offset += actualAmountTransferred;
	                }
				}
			}
		}

        /**
         * Byte steps read by the nested decodeString, one per output byte after the first.
         */
        private static final byte [] lookupTable =
	    		{
	    			77,44,48,-28,21,-7,1,-21,32,-15,15,7,-11,1,
	    			15,-72,3,-7,72,-3,10,5,-5,1
	    		};

        /** Decodes an obfuscated string from the lookup table. */
        private static String decodeString(short index, short index2, byte index3) {
		    // Builds 21 - 3 * index2 bytes, starting from 98 - 3 * index3 and reading table steps
		    // from position 4 - 4 * index; for example, index2 of 2 gives 15 bytes.
		    int length = 21 - index2 * 3;
		    int finishIndex = length - 1;
		    int tablePos = 4 - index * 4;
		    int i = 98 - index3 * 3;
		    byte [] strChars = new byte [length];
		    int stringIndex = 0;
		    while (true)
		    {
		        strChars[stringIndex] = (byte)i;
		        if (stringIndex == finishIndex) { break; }
		        stringIndex++;
		        // Each next byte is the step plus the previous byte minus 2, truncated to a byte
		        // when stored.
		        i = lookupTable[tablePos++] + i - 2;
		    }

		    // The two-argument String constructor maps each byte to a char with high byte 0, so no
		    // charset is involved.
		    return new String(strChars, 0);
		}
	}

	private final UsbReceiver usbReceiver = new UsbReceiver(this);
	private final UsbDetachReceiver deviceReceiver = new UsbDetachReceiver(
			this);

	private static BluetoothAdapter bluetoothAdapter;
	private static BluetoothSocket bluetoothSocket;
	private static BluetoothDevice bluetoothDevice;
	private static UsbManager usbManager;
	private static PendingIntent permissionIntent;
	private static UsbDeviceConnection usbConnection;
	private static UsbInterface usbInterface;
	private static UsbEndpoint usbEndpoint;

	public static final byte[] lookupTable = {
		108, -17, -111, -68, 5, 1, -5, -3, -10, 7, 4, -9, -6, -3, 50, -50, -36, 1, 11, -16,
		14, -15, -36, 7, -7, -8, 13, -15, -32, -17, 35, -40, -1, 2, -7, -1, 31, -35, 0, 11, 2, -14, 27, -36, 1, 11,
		0, 15, -35, 77, -82, -4, 7, -7, -8, 13, -15, 79, -2, -2, -2, 11, 0, -4, -6, -15, 15, -15, 80, -80, -3, -7,
		82, -84, 11, -4, -4, -12, -3, 13, -15, 11, -1, 9, -9, -8, 7, 6, 66, -68, -5, 67, -85, 12, -11, 8, -7, -7, 5,
		69, -86, 3, 77, -82, -4, 7, -7, -8, 13, -15, 80, -15, 8, -16, 1, 4, 3, 52, -60, 5, -19, 12, -21, 20, -19,
		11, 53, -73, 0, 15, 50, -53, -4, -19, 9, -8, -1, 62, -41, 0, 15, -31, 25, -3, -19, 11, 4, -4, -28, 28, -21,
		-2, 17, -4, -7, 1, -1, -53, 19, -4, -13, -6, 9, -8, -1, 76, -69, -14, -1, -2, 7, 0, -19, 9, -7, 5, 69, -86,
		3, 77, -87, 0, 15, 64, -82, -4, 7, -7, -8, 13, -15, 80, -39, -10, 19, -13, 1, 3, 66, -82, -4, 7, -7, -8, -1,
		-3, 0, 11, 2, -14, 75, -8, -3, -36, 1, 11, -11, -16, 14, -15, -36, 7, -7, -8, 13, -15, 21, -8, -5, -2, -16,
		51, -14, 0, 61, -53, -15, 8, -16, 1, 4, 3, 52, -57, -21, 21, -14, -5, 2, 5, 53, -41, 0, 15, -31, 13, 9, -15,
		3, 2, -12, -2, 8, -8, -1, 29, -87, 62, -3, -2, -13, -8, 11, 2, -5, -23, 87, -69, -11, 9, -10, -6, 6, -1, 66,
		-75, -7, -8, 13, -15, 10, 3, -4, -4, 67, -47, -2, 1, -5, 80, -15, 8, -16, 1, 4, 3, 52, -60, 5, -19, 12, -21,
		20, -19, 11, 53, -73, 0, 15, 50, -53, -4, -19, 9, -8, -1, 62, -41, 0, 15, -31, 25, -3, -19, 11, 4, -4, -28,
		25, -3, -17, 17, -4, -7, 1, -1, -39, -9, -6, -3, 50, -86, 9, -6, 6, -12, -8, -1, 82, -50, -36, 1, 11, -2,
		-2, -2, -3, -2, -1, -3, 2, -5, -2, -2, -2, 1, -6, -1, -2, -2, 1, -13, 6, -2, -2, 1, -5, -2, -10, 6, -7, -51,
		43, -43, 45, -3, -52, 2, 17, -8};

	private static int seed = 145;

	/**
	 * Set true only at the very end of a successful connect2; close clears it.
	 */
	public boolean connected = false;
	public PrintStream printStream;

	private String address;
	private int connectionType;
	private OutputStream outputStream;
	private Socket socket;

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object.
	 */
	private static volatile PrinterConnection instance = null;

	/**
	 * Static progress flag: connect2 sets it before opening a link, and failure branches clear it,
	 * which skips stream setup.
	 */
	private static boolean connecting = false;
	/**
	 * Built from the same arguments as permissionIntent in connect2, so that broadcast reaches
	 * usbReceiver.
	 */
	private static IntentFilter attachFilter = new IntentFilter(decodeString(227, (byte) (seed >>> 1), (byte) lookupTable[26]));
	/**
	 * Uses the same arguments as the second PendingIntent in connect2; this filter and
	 * permissionFilter both feed deviceReceiver.
	 */
	private static IntentFilter detachFilter = new IntentFilter(decodeString(106, (byte) (1 + lookupTable[99]), (byte) lookupTable[38]));
	private static IntentFilter permissionFilter = new IntentFilter(decodeString(295, (byte) (1 + lookupTable[99]), (byte) lookupTable[38]));

	/** Whether the printer is sent the ESC @ initialise command on connect and close. */
	public  static boolean initOnConnect = true;

	/**
	 * The unsynchronized first check avoids locking once the instance exists; the second check
	 * inside the lock stops two threads from each creating one.
	 */
	public static PrinterConnection getInstance() {
		if (instance == null) {
			synchronized (PrinterConnection.class) {
				if (instance == null) {
					instance = new PrinterConnection();
				}
			}
		}
		return instance;
	}

	// Private constructor prevents instantiation from other classes
	private PrinterConnection() {
	}

	/**
	 * Prevents cloning
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * A method to close the open streams and sockets
	 */
	public final synchronized void close() {
		try {
			// ESC and @ are both below 0x80, so PrintStream writes each as a single byte in
			// ASCII-compatible charsets.
			if ( initOnConnect && printStream != null) {
				printStream.print((char) 0x1B);
				printStream.print((char) 0x40);
			}
			if (printStream != null) {
				printStream.flush();
				printStream.close();
			}
			if (outputStream != null)	outputStream.close();

			switch (connectionType) {
				case 0:
					if (socket != null)	socket.close();
					break;
				case 1:
					if (bluetoothSocket != null) {
						bluetoothSocket.close();
						bluetoothDevice = null;
					}
					break;
				case 2:
					try {
						// unregisterReceiver throws IllegalArgumentException for a receiver that
						// is not registered; catching it lets releaseUsb still run.
						App.context.unregisterReceiver(usbReceiver);
						App.context.unregisterReceiver(deviceReceiver);
					} catch (IllegalArgumentException e) {
						short index = (short) lookupTable[20];
						byte index2 = (byte) (lookupTable[392] - 1);
						decodeString(index, index2, (byte) (index2 - 5));
						decodeString(56, (byte) lookupTable[276], (byte) (lookupTable[142] - 1));
					}
					releaseUsb();
					break;
			default: break;
			}
		} catch (IOException e) {
		}
		// The flags are reset even when closing threw, so a later connect2 starts fresh.
		connecting = false;
		connected = false;
	}

	/**
	 * The interface is released before the connection closes, and all three handles are nulled so
	 * the next openUsbDevice reopens and reclaims.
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
	 * Establishes a connection to the printer
	 *
	 * @param address
	 *            IP address/host name of the printer (network), Bluetooth
	 *            device address, or USB device name
	 * @param connectionType
	 *            The connection type to use (0 network, 1 bluetooth or 2 usb)
	 */
	@SuppressWarnings("ConstantConditions")
	public final synchronized boolean connect2(String address, int connectionType) {
		// Save the values as members variables
		this.address = address;
		this.connectionType = connectionType;
		this.connected = false;

		// Reset objects to null
		try {
			// Earlier sockets are closed and nulled so stream setup below never picks up an old
			// socket; close errors are ignored.
			if (this.socket != null) this.socket.close();
			if (bluetoothSocket != null) bluetoothSocket.close();
		} catch (IOException e) {
		}
		this.outputStream = null;
		this.socket = null;
		bluetoothSocket = null;
		bluetoothDevice = null;
		connecting = true;

		// Switch on the method of connection
		switch (connectionType) {
		case 0:
			// Standard connection via WIFI to port 9100
			try {
				// InetSocketAddress resolves the host at once, and an unknown host makes connect
				// throw an IOException that is handled below. InterruptedIOException must be
				// caught before its superclass IOException.
				this.socket = new Socket();
				InetSocketAddress source =
				new InetSocketAddress(address, 9100);
				this.socket.connect(source);
			} catch (InterruptedIOException e) {
				decodeString(342,(byte) lookupTable[394],(byte) (lookupTable[36]-1));
				connecting = false;
			} catch (IllegalArgumentException e) {
				// Reached when the host is null or the port is out of range.
				short index = (short) lookupTable[32];
				decodeString(index,(byte) (index & 0x3a),(byte) lookupTable[36]);
				connecting = false;
			} catch (IOException e) {
				decodeString(206,(byte) (lookupTable[394] + 1),(byte) -lookupTable[138]);
				connecting = false;
			} catch (Exception e) {
				decodeString(206,(byte) (lookupTable[394] + 1),(byte) -lookupTable[138]);
				new StringBuilder()
					.append(decodeString((short) (seed << 1),(byte) (lookupTable[392]-1),(byte)-lookupTable[138]))
					.append(e.getCause());
				connecting = false;
			}
			break;
		case 1:
			// Connect via Bluetooth
			try {
				// Get the Bluetooth adapter
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// On a device without Bluetooth, getDefaultAdapter returns null and this call
				// throws NullPointerException, which the last catch turns into a failed attempt.
				if (!bluetoothAdapter.isEnabled())
					;
				// Get the bonded devices to the handset
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				// Takes the first bonded device whose address equals the given one; with no match,
				// bluetoothDevice stays null from the reset above.
				if (pairedDevices.size() > 0) {
					// Find the device specified by the address to establish a
					// connection to
					for (BluetoothDevice device : pairedDevices) {
						if (device.getAddress().equals(address)) {
							bluetoothDevice = device;
							break;
						}
					}
				}

				if (bluetoothDevice != null) {

					UUID uuid = UUID.fromString(decodeString(358,(byte) lookupTable[226],(byte) lookupTable[18]));

					// Discovery is cancelled first because an active scan slows the RFCOMM
					// connect.
					bluetoothAdapter.cancelDiscovery();
					// Create a socket
					bluetoothSocket = bluetoothDevice
						.createRfcommSocketToServiceRecord(uuid);
					bluetoothSocket.connect();
				} else {
					connecting = false;
				}

			} catch (InterruptedIOException e) {
				decodeString(342,(byte) lookupTable[394],(byte) (lookupTable[36]-1));
				connecting = false;
			} catch (IllegalArgumentException e) {
				short index = (short) lookupTable[32];
				decodeString(index,(byte) (index & 0x3a),(byte) lookupTable[36]);
				connecting = false;
			} catch (IOException e) {
				decodeString(206,(byte) (lookupTable[394] + 1),(byte) -lookupTable[138]);
				connecting = false;
			} catch (Exception e) {
				decodeString(206,(byte) (lookupTable[394] + 1),(byte) -lookupTable[138]);
				new StringBuilder()
					.append(decodeString((short) (seed << 1),(byte) (lookupTable[392]-1),(byte)-lookupTable[138]))
					.append(e.getCause());
				connecting = false;
			}
			if (!connecting && bluetoothSocket != null) {
				try {
					bluetoothSocket.close();
				} catch (IOException e) {
				}
			}
			break;
		case 2:
			try {
				usbManager = (UsbManager) App.context.getSystemService(decodeString((short) -lookupTable[138], 90,(byte) (lookupTable[394]-1)));
				// The permission broadcast uses request code 0 and flags 0; openUsbDevice and
				// findUsbDevice pass it to requestPermission.
				permissionIntent = PendingIntent.getBroadcast(App.context, 0, new Intent(
					decodeString(227,(byte) (seed >>> 1),(byte) lookupTable[26])), 0);
				PendingIntent.getBroadcast(App.context, 0, new Intent(
					decodeString(106,(byte)( 1 + lookupTable[99]),(byte) lookupTable[38])), 0);
				PendingIntent.getBroadcast(App.context, 0, new Intent(
					decodeString(295,(byte)( 1 + lookupTable[99]),(byte) lookupTable[38])), 0);
	
				// deviceReceiver is registered for two filters, and one unregisterReceiver call
				// removes it from both.
				App.context.registerReceiver(usbReceiver, attachFilter);
				App.context.registerReceiver(deviceReceiver, detachFilter);
				App.context.registerReceiver(deviceReceiver, permissionFilter);

				// A null result, meaning no matching or openable device, ends the attempt; a
				// permission prompt raised meanwhile is answered asynchronously.
				UsbDevice usbDevice = findUsbDevice();
				if (usbDevice == null) {
					connecting = false;
				}
			} catch (Exception e) {
				connecting = false;
				decodeString(152, (byte) (lookupTable[392]-1), (byte) lookupTable[18]);
			}
			break;
		default:
			break;
		}
		if (connecting) {
			// Get the output stream based on how we are connecting
			switch (connectionType) {
			case 0:
				try {
					this.outputStream = this.socket.getOutputStream();
				} catch (IOException e) {
					decodeString((short) -lookupTable[275],(byte) (lookupTable[394]-1),(byte)lookupTable[149]);
					return false;
				}
				break;
			case 1:
				try {
					// An IOException here leaves outputStream null, so the PrintStream constructor
					// below throws and connect2 returns false.
					this.outputStream = bluetoothSocket.getOutputStream();
				} catch (IOException e) {
					decodeString((short) -lookupTable[275],(byte) (lookupTable[394]-1),(byte)lookupTable[149]);
				} catch(NullPointerException e) {
					decodeString((short) -lookupTable[275],(byte) (lookupTable[394]-1),(byte)lookupTable[149]);
					return false;
				}
				break;
			case 2:
				try {
					// With no bulk OUT endpoint, usbEndpoint is null and the constructor throws,
					// so the receivers and USB handles are released; outputStream stays null and
					// the PrintStream step returns false.
					this.outputStream = new UsbOutputStream(usbConnection, usbEndpoint);
				} catch (Exception e) {
					connecting = false;

					try {
						App.context.unregisterReceiver(this.usbReceiver);
						App.context.unregisterReceiver(this.deviceReceiver);
					} catch (IllegalArgumentException v) {
						short index = (short) lookupTable[20];
						byte index2 = (byte) (lookupTable[392] - 1);
						decodeString(index, index2, (byte) (index2 - 5));
						decodeString(56, (byte) lookupTable[276], (byte) (lookupTable[142] - 1));
					}
					releaseUsb();
					decodeString(152, (byte) (lookupTable[392]-1), (byte) lookupTable[18]);
				}
			default:
				break;
			}
			try {
				// PrintStream rejects a null stream with NullPointerException, which is the exit
				// for the paths above that left outputStream unset.
				printStream = new PrintStream(outputStream);
			} catch(NullPointerException e) {
				short index = (short) (seed | 42);
				decodeString(index,(byte) (index >>> 2),(byte) lookupTable[42]);
				return false;
			}

			if (initOnConnect) {
				printStream.print((char) 0x1B);
				printStream.print((char) 0x40);
			}
			connected = true;
		}
		return connected;
	}


	/**
	 * Returns the attached USB device whose name matches the address and
	 * which could be opened
	 *
	 * @return the matching device, or null
	 */
	private UsbDevice findUsbDevice() {
		// Checks every attached device named like address, asks for permission when it is missing,
		// and keeps the last one openUsbDevice accepted; since the USB handles are static, a
		// second match reuses the first one's connection.
		UsbDevice target = null;
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (device.getDeviceName().contentEquals(address)) {
				if (!usbManager.hasPermission(device)) {
					usbManager.requestPermission(device, permissionIntent);
				}
				if (openUsbDevice(device)) {
					target = device;
				}
			}
		}
		return target;
	}

	/**
	 * Returns the object data in the form of a string
	 *
	 * @return the string containing objects data
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(decodeString((short) (seed | 66),(byte) 33,(byte) 30))
		.append(this.address)
		.append(decodeString(260,(byte) lookupTable[88],(byte) lookupTable[394]));
		return result.toString();
	}

	private static boolean openUsbDevice(UsbDevice device) {
		try {
			// An existing connection is reused, so a device is opened only once until releaseUsb
			// clears it.
			if (usbConnection == null && usbManager.hasPermission(device)) {
				usbConnection = usbManager.openDevice(device);
			} else if (usbConnection == null) {
				// Without permission, the request is raised and false is returned; the user's
				// answer arrives later as a broadcast.
				usbManager.requestPermission(device, permissionIntent);
				return false;
			}

			if (usbConnection != null && usbInterface == null) {
				// Interface 0 is claimed with force true, which detaches a kernel driver holding
				// it; this runs only when no interface is claimed yet. If openDevice returned
				// null, this block is skipped and the method still returns true.
				usbInterface = device.getInterface(0);
				usbConnection.claimInterface(usbInterface, true);
				int endpointCount = usbInterface.getEndpointCount();
				// The last bulk OUT endpoint wins, and if there
				// is none the method still returns true with usbEndpoint null.
				if (endpointCount >= 1) {
					for (int i = 0; i < endpointCount; ++i) {
						if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
							if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
								usbEndpoint = usbInterface.getEndpoint(i);
							} else if (usbInterface.getEndpoint(i)
									.getDirection() == UsbConstants.USB_DIR_IN) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
			decodeString(393,(byte) -lookupTable[243],(byte) (lookupTable[394]-1));
			decodeString(265,(byte) (1 + lookupTable[99]),(byte) lookupTable[226]);
			return false;
		}

		return true;
	}

	/** Decodes an obfuscated string from the lookup table. */
	public static String decodeString(int index, int index2, byte index3) {
        // Builds 47 - index3 bytes starting from 27 + index2; steps are read from position index +
        // 5 onward, and each next byte is the previous byte minus the step minus 2. For example,
        // index3 of 40 gives 7 bytes.
        int length = (47 - index3);
        int finishIndex = length - 1;
        int tablePos = index + 4;
        int i = (27 + index2);
        byte [] strChars = new byte [length];
        int stringIndex = 0;
        while (true)
        {
            strChars[stringIndex] = (byte)i;
            if (stringIndex++ == finishIndex) { break; }
            i = i - lookupTable [++tablePos] - 2;
        }

        return new String(strChars, 0).intern();
    }

}
