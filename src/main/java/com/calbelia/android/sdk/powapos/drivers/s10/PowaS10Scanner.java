/*
 * Drives a Bluetooth barcode scanner: it lists bonded devices, opens an RFCOMM socket to the
 * chosen one, and runs a startup sequence that queries device details before reporting the scanner
 * ready. Socket events drive the flow. A bind sends a wake-up and starts the loading queue. Each
 * reply goes through receiver, which stores the value in the info object and sends the next
 * request, and a 1000 ms timeout per request aborts the sequence. The selected device's connection
 * state decides how onReceive routes bytes: while CONNECTING they go to the pending request, and
 * once CONNECTED they are validated as packets and reported as scans.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriver;
import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaBluetoothSocketConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.common.utils.TimeoutThread;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaScanner;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaScannerInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PowaS10Scanner implements PowaScanner, PowaDriver {
    private static String TAG = "PowaS10Scanner";

    /**
     * This is the well-known Bluetooth Serial Port Profile UUID, used by createConnection to open
     * the RFCOMM socket.
     */
    public String MY_UUID = "00001101-0000-1000-8000-00805f9b34fb";

    /**
     * This list is replaced on every getAvailableScanners call, and disconnect empties it.
     * selectScanner only accepts devices found in the latest list.
     */
    private List<PowaDeviceObject> devices;
    private BluetoothAdapter bluetoothAdapter;
    private PowaDeviceObject selectedDevice;
    private PowaBluetoothSocketConn connection;
    private S10ImageCaptured imageCaptured;

    /**
     * Holds the packet being validated in onReceive, and is reset to empty after each packet or
     * rejection.
     */
    private byte[] currentData = new byte[0];
    private Context context;
    private PowaScannerInfo information;

    /**
     * The startup queries are sent one at a time. The position is the index of the next request to
     * send, so it is already one past loadingCurrentMessage.
     */
    private List<PowaReqMsg> loadingMessages;
    private int loadingCurrentMessagePosition;
    private PowaReqMsg loadingCurrentMessage;
    /**
     * A watchdog for the request in flight. Each send replaces it, and clear stops it.
     */
    private TimeoutThread timeoutThread;

    public PowaS10Scanner(Context context) {
        this.context = context;
        this.information = new PowaScannerInfo();
        this.imageCaptured = null;
    }

    @Override
    public void connect() {}

    @Override
    public void disconnect() {
        // Stops any pending timeout and marks the device DISCONNECTED while selectedDevice is
        // still set, so the state callback can still fire.
        clear();

        if (connection != null) {
            connection.unbind();
        }

        // Once the list is emptied, selectScanner throws until getAvailableScanners is called
        // again.
        if (devices != null) {
            devices.clear();
        }
        selectedDevice = null;
    }

    @Override
    public boolean isDriverConnected() {
        boolean hasConnection = connection != null && connection.isBound();

        // As a side effect, a missing or unbound socket pushes DISCONNECTED to the device, and to
        // the callback if the state changed.
        if (!hasConnection) {
            setDeviceConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        }

        return hasConnection;
    }

    @Override
    public PowaScannerInfo getScannerInformation() {
        return information;
    }

    @Override
    public PowaDeviceObject getSelectedScanner() {
        return selectedDevice;
    }

    @Override
    public List<PowaDeviceObject> getAvailableScanners() {
        devices = new ArrayList<>();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) return devices;

        // get paired devices
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        // if there are paired devices
        if (pairedDevices.size() > 0) {
            // loop through paired devices
            int i = 0;
            // The index i counts every bonded device, filtered or not, so indices can have gaps.
            // With bonded devices [headset, scanner], the scanner gets index 1.
            for (BluetoothDevice device : pairedDevices) {

                // Only devices whose name contains the fixed substring are offered, and devices
                // with no name are skipped.
                if (device.getName() != null && device.getName().contains("PowaPOS")) {
                    PowaDeviceObject deviceObject = new PowaDeviceObject(device.getName(), device.getAddress(), i, device);
                    devices.add(deviceObject);
                }
                i++;
            }
        }
        return devices;
    }

    @Override
    public void selectScanner(PowaDeviceObject device) {
        // Precondition: getAvailableScanners has run and its list contains the device. Otherwise
        // an exception is thrown and no connection is attempted.
        if (devices == null) {
            throw new PowaException(TAG, "getAvailableScanners method has to be called first.");
        } else if (!devices.contains(device)) {
            throw new PowaException(TAG,"The device to select does not exist in the devices list.");
        } else {
            selectedDevice = device;
        }
        createConnection(selectedDevice);
    }

    @Override
    public void setScannerAutoScan(boolean enabled) {
        // Sent over whatever socket the last selectScanner created.
        new S10SetAutoScanMsg(connection, enabled).send();
    }

    @Override
    public void scannerBeep(PowaPOSEnums.PowaScannerBeep beep) {
        new S10BeepMsg(connection, beep).send();
    }

    // =============================================================================================
    // Scanner comm methods
    // =============================================================================================

    private void clear() {
        // Resets per-session state but leaves the socket alone, so callers that must close it
        // unbind it separately.
        if (timeoutThread != null) {
            timeoutThread.stop();
        }
        currentData = new byte[0];
        setDeviceConnectionState(PowaEnums.ConnectionState.DISCONNECTED);

        information = new PowaScannerInfo();

        // Restarting from zero lets a later bind run the full startup sequence again.
        loadingCurrentMessagePosition = 0;
    }

    private void sendNextLoadingMessage() {
        // The previous request's watchdog is stopped first, because this method is reached from
        // receiver once that request's reply has arrived.
        if (timeoutThread != null) {
            timeoutThread.stop();
        };
        // Once every request is answered, auto scan is turned off, the device is marked CONNECTED
        // and success is reported. The CONNECTED state also switches onReceive from forwarding
        // replies to parsing scan packets.
        if (loadingCurrentMessagePosition >= loadingMessages.size()) {
            setScannerAutoScan(false);
            setDeviceConnectionState(PowaEnums.ConnectionState.CONNECTED);
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(PowaPOSEnums.InitializedResult.SUCCESSFUL);
            return;
        }

        // If no reply arrives within 1000 ms, the session is reset and initialization is reported
        // as failed, but the socket stays bound.
        timeoutThread = new TimeoutThread(1000, "sendNextLoadingMessage", new TimeoutThread.Action() {
            @Override
            public void onKilled() {}

            @Override
            public void onTimeout() {
                clear();
                PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(PowaPOSEnums.InitializedResult.ERROR);
            }
        });
        timeoutThread.start();

        // loadingCurrentMessage is set before send, so onReceive can route the reply to it.
        loadingCurrentMessage = loadingMessages.get(loadingCurrentMessagePosition);
        loadingCurrentMessagePosition++;
        loadingCurrentMessage.send();
    }

    private void createConnection(PowaDeviceObject device) {
        // CONNECTING makes onReceive pass incoming bytes to the current loading request instead of
        // parsing them as scans.
        setDeviceConnectionState(PowaEnums.ConnectionState.CONNECTING);

        BluetoothDevice blDevice = (BluetoothDevice) device.getDevice();
        try {
            // Close and destroy previous connection
            if (connection != null) {
                connection.unbind();
            }

            // A fresh info object per connection keeps fields from an earlier scanner from
            // carrying over.
            information = new PowaScannerInfo();
            information.bluetoothName = blDevice.getName();

            // Get a BluetoothSocket for a connection with the given BluetoothDevice
            BluetoothSocket socket = blDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));

            // Save generic socket
            connection = new PowaBluetoothSocketConn(context, socket, events);
            // A successful bind continues in events.onBound, and any exception up to this point
            // falls to the catch.
            connection.bind();
        } catch (Exception e) {
            // Clearing first marks the device DISCONNECTED before the error callback is made.
            clear();
            if (connection != null) {
                connection.unbind();
            }

            PowaLog.getInstance().log(TAG, e.getMessage());
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(PowaPOSEnums.InitializedResult.ERROR);
            return;
        }
    }

    /**
     * Socket callbacks that drive the startup sequence and route received bytes by the selected
     * device's connection state.
     */
    private PowaDriverConn.ConnectionEvents events = new PowaDriverConn.ConnectionEvents() {
        @Override
        public void onBound() {
            setDeviceConnectionState(PowaEnums.ConnectionState.CONNECTING);
            // A wake-up message goes first, then a one-second pause before the first loading
            // request. The sleep blocks whichever thread delivers onBound.
            new S10WakeUpMsg(connection).send();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setupLoadingMessages();
            sendNextLoadingMessage();
        }

        @Override
        public void onUnbound() {
            clear();
        }

        @Override
        public void onError(PowaDriverConn.Error error) {
            clear();
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(PowaPOSEnums.InitializedResult.ERROR);
        }

        @Override
        public void onReceive(byte[] data) {
            // Bytes that arrive when no device is selected are ignored.
            if (selectedDevice == null) return;

            if (selectedDevice.getConnectionState().equals(PowaEnums.ConnectionState.CONNECTED)) {
                currentData = data;
                // Each chunk is treated as a single packet. Extra bytes beyond the declared length
                // are cut off, and short chunks are discarded rather than buffered.
                PowaMsgHeader dataHeader = new PowaMsgHeader(currentData);
                // A declared length below 5 is dropped without logging.
                if (dataHeader.getLength() < 5) {
                    currentData = new byte[0];
                    return;
                }

                if (currentData.length < dataHeader.getLength()) {
                    currentData = new byte[0];
                    PowaLog.getInstance().log(TAG, "Uncompleted data.");
                    return;
                }

                if (currentData.length > dataHeader.getLength()) {
                    // For example, a 12-byte chunk with a declared length of 10 keeps its first 10
                    // bytes.
                    currentData = Arrays.copyOf(currentData, dataHeader.getLength());
                }

                // Only barcode-scanner packets are accepted here.
                if (!dataHeader.getDeviceType().equals(PowaMsgHeader.DeviceType.SCANNER_BARCODE)) {
                    PowaLog.getInstance().log(TAG, "Wrong package.");
                    currentData = new byte[0];
                    return;
                }

                byte[] currentOnlyData = PowaMsg.getOnlyData(currentData);

                // The payload counts as a framed reply when it has at least 6 bytes. Its first
                // byte gives the frame length L, read unsigned (-7 becomes 249), and bytes L and
                // L+1 hold the checksum of bytes 0 to L-1, high byte first. For example, a 9-byte
                // payload starting with 7 has its checksum at indexes 7 and 8.
                boolean isChecksumOk = false;
                if (currentOnlyData.length >= 6) {
                    int length = currentOnlyData[0];
                    if (length < 0) {
                        length += 256;
                    }
                    if (currentOnlyData.length >= length + 2) {
                        int checksum = (currentOnlyData[length ] << 8) | (currentOnlyData[length + 1 ] & 0xff);
                        isChecksumOk = checksum == ByteUtils.checksum(Arrays.copyOfRange(currentOnlyData, 0, length));
                    }
                }

                if (isChecksumOk) {
                    // Checksum ok: the packet is not processed further
                    if (currentOnlyData[1] == (byte) 0xC6 && currentOnlyData[1] == (byte) 0xC6) {
                        return;
                    }
                    return;
                }

                // Checksum failed, try to process the data as a serial string data
                PowaPOSCallbackIntMgr.getInstance().onScannerRead(currentOnlyData);
                // The raw bytes are reported first, then the same bytes decoded as UTF-8.
                String dataStr = new String(currentOnlyData, StandardCharsets.UTF_8);
                PowaPOSCallbackIntMgr.getInstance().onScannerRead(dataStr);
                currentData = new byte[0];
            } else if (selectedDevice.getConnectionState().equals(PowaEnums.ConnectionState.CONNECTING)) {
                loadingCurrentMessage.onReceive(data);
            }
        }
    };

    // =============================================================================================
    // Loading messages
    // =============================================================================================

    /**
     * Setup loading messages in order to retrieve scanner information.
     */
    @SuppressWarnings("WeakerAccess")
    protected void setupLoadingMessages() {
        // The order of these entries is the order of the startup queries. Each byte is the command
        // sent, each string is the key stored in PowaScannerInfo, and the separator is used when
        // converting string replies.
        loadingCurrentMessagePosition = 0;
        loadingMessages = new ArrayList<PowaReqMsg>();
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "firmwareVersion", (byte) 0x00, "."));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "hardwareVersion", (byte) 0x01, "."));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "friendlyName", (byte) 0x14, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "serialNumber", (byte) 0x11, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "modelNumber", (byte) 0x12, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "manufacturingDate", (byte) 0x13, ""));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "fullChargeThreshold", (byte) 0x15));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "lowBatteryThreshold", (byte) 0x16));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "cutOffThreshold", (byte) 0x17));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "autoSleepTime", (byte) 0x18));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "macAddress", (byte) 0x19, ""));
    }

    private PowaReqMsg.Receiver receiver = new PowaReqMsg.Receiver() {
        @Override
        public void onReceive(PowaReqMsg message, byte[] rawData, Object data) {
            // Every entry queued by setupLoadingMessages is an S10RequestLoadingMsg, so the cast
            // holds for replies from the loading queue.
            S10RequestLoadingMsg policyMessage = (S10RequestLoadingMsg) message;
            information.setField(policyMessage.getInformationKey(), data);
            sendNextLoadingMessage();
        }
    };

    private void setDeviceConnectionState(PowaEnums.ConnectionState connectionState) {
        if (selectedDevice != null) {
            // The callback fires only on a real change, so setting the same state again, as
            // onBound does with CONNECTING, is silent. With no selected device, nothing happens.
            boolean isChange = !connectionState.equals(selectedDevice.getConnectionState());
            selectedDevice.setConnectionState(connectionState);
            if (isChange) {
                PowaPOSCallbackIntMgr.getInstance().onScannerConnectionStateChanged(connectionState);
            }
        }
    }

}
