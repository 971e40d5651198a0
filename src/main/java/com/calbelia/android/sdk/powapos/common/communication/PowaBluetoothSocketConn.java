package com.calbelia.android.sdk.powapos.common.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Hex;

/**
 * The connection class for bluetooth connections
 */
public class PowaBluetoothSocketConn extends PowaDriverConn {
    /** Logging tag */
    private static String TAG = "PowaBluetoothSocketConn";

    /** Socket connection to the bluetooth device */
    BluetoothSocket socket;

    /** Private context object */
    Context hostActivity = null;

    /** Thread is alive */
    boolean taskAlive = false;

    /** Handles the received data from the bluetooth connection */
    InputStream in;

    /** Handles the outgoing data to the bluetooth connection */
    OutputStream out;

    /** Command response from sent command */
    byte[] commandResp;

    /**
     * Constructor
     * @param activity context of activity
     * @param bluetoothSocket bluetooth socket connection
     * @param receiver event callback interface
     */
    public PowaBluetoothSocketConn(Context activity, BluetoothSocket bluetoothSocket,
                                   PowaDriverConn.ConnectionEvents receiver) {
        super(activity, receiver);

        hostActivity = activity;
        socket = bluetoothSocket;
    }

    /**
     * Starts a connection to the cable
     */
    @Override
    public void bind() {
        // socket.connect blocks, so the work runs on a new thread. That thread then becomes the
        // read loop, and every event fires from it.
        new Thread() {
            public void run() {
                try {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Discovery slows a connection attempt, so it is cancelled before connect.
                    bluetoothAdapter.cancelDiscovery();
                    socket.connect();

                    in = socket.getInputStream();
                    // Each bind uses a new thread, so prepare runs once per thread.
                    Looper.prepare();

                    out = socket.getOutputStream();
                    events.onBound();
                    // This blocks until taskAlive turns false, so the bind thread stays in the
                    // read loop for the life of the connection.
                    registerReceiver();
                } catch (Exception e) {
                    try {
                        socket.close();
                    } catch (Exception connectException) {
                    }

                    PowaLog.getInstance().log(TAG, e.getMessage());
                    taskAlive = false;
                    // onError covers only failures before the read loop starts. Failures inside
                    // the loop report onUnbound instead.
                    events.onError(Error.CONNECTION_FAILED);
                }
            }
        }.start();
    }

    /**
     * Checks if the connection is established
     * @return true if connected, false if not connected
     */
    @Override
    public boolean isBound() {
        return socket != null && socket.isConnected();
    }

    /**
     * Sends data to the bluetooth connection
     * @param data Byte data to be sent
     */
    @Override
    public void send(byte[] data) {
        // Data is dropped silently when not connected, and no event is raised.
        if (this.isBound() == false) {
            return;
        }

        try {
            String txData = String.valueOf(Hex.encodeHex(data));
            PowaLog.getInstance().log(TAG, "Data: " + "(" + txData + ") ");

            out.write(data);
            out.flush();
            PowaLog.getInstance().log(TAG, "Data sended.");
        } catch (IOException e) {
            PowaLog.getInstance().log(TAG, e.getMessage());
            // A write failure ends the connection as a failed read does.
            connectionLost();
        }
    }

    /** Disconnect the bluetooth connection */
    @Override
    public void unbind() {
        // The flag is cleared before close. When the blocked read then throws, the loop sees
        // taskAlive false and does not report onUnbound.
        taskAlive = false;
        try {
            socket.close();
        } catch (IOException e) { }
    }

    /** Handle and receive data from the bluetooth connection */
    private void registerReceiver() {
        taskAlive = true;

        while (taskAlive == true) {
            try {
                commandResp = receive();
                if (commandResp != null) {
                    PowaLog.getInstance().log(TAG, "Data received.");
                    events.onReceive(commandResp);
                    commandResp = null;
                }
            } catch (Exception e) {
                PowaLog.getInstance().log(TAG, e.getMessage());
                connectionLost();
            }
        }
    }

    /** Ends the read loop, reports the connection lost and closes the socket. */
    private void connectionLost() {
        // onUnbound fires at most once, and clearing the flag also ends the loop.
        if (taskAlive == true) {
            taskAlive = false;
            events.onUnbound();
        }

        try {
            socket.close();
        } catch (IOException e1) {
        }
    }

    /**
     * Reads the incoming data from the socket
     * @return Byte array of the data received
     * @throws IOException throws an IOException if there is an issue reading the socket
     */
    private byte[] receive() throws IOException {
        try {
            // Pauses 25 ms before every read.
            Thread.sleep(25);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final byte buffer[] = new byte[1024];
        byte[] resp;
        int len = 0;
        // read blocks until bytes arrive and returns at most 1024. One result may hold part of a
        // message or several messages, 0 gives null, and -1 (end of stream) throws.
        if ((len = in.read(buffer, 0, 1024)) < 0) {
            throw new IOException("End of stream");
        }
        if (len > 0) {
            resp = new byte[len];
            // The copy is sized exactly to the bytes read, so receivers can use data.length.
            System.arraycopy(buffer, 0, resp, 0, len);
        } else {
            resp = null;
        }

        return resp;
    }
}
