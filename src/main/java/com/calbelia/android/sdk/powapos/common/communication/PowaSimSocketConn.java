/*
 * Connects the driver to a simulated device over TCP, with host and port read from the default
 * shared preferences. bind starts a thread that opens the socket and then stays in a polling
 * receive loop on that same thread. The loop turns one-byte reads into bound or unbound events and
 * passes longer reads to onReceive. taskAlive is the flag shared between that loop and unbind:
 * clearing it ends the loop, and closing the socket makes a pending read fail. send writes on the
 * caller's thread.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import android.content.Context;
import android.preference.PreferenceManager;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.codec.binary.Hex;

public class PowaSimSocketConn extends PowaDriverConn {

    private static String TAG = "PowaSimSocketConn";
    Context hostActivity = null;

    /**
     * True while the receive loop should keep running; set by the loop and cleared by unbind or by
     * a read error.
     */
    boolean taskAlive = false;
    byte[] commandResp;
    /** Setting holding the host of the simulated device; empty when there is none */
    public static final String HOST_SETTING = "powa_sim_host";
    /** Setting holding the port of the simulated device */
    public static final String PORT_SETTING = "powa_sim_port";
    Socket socket;
    BufferedInputStream in;
    BufferedOutputStream out;

    public PowaSimSocketConn(Context c,final ConnectionEvents events) {
        super(c,events);
        hostActivity = c;
    }

    @Override public void bind() {
        Thread connectThread = new Thread() {
            @Override
            public void run() {
                try {
                    setUpConnection();
                    // Blocks this thread in the receive loop until unbind or a read error, so bind
                    // itself returns at once.
                    registerReceiver();
                } catch (Exception e) {
                    // Reached when connecting fails, for example on the timeout or a port setting
                    // that is not a number, since the receive loop catches its own errors.
                    PowaLog.getInstance().log(TAG, e.getMessage());
                    taskAlive = false;
                    try {
                        socket.close();
                    } catch (IOException connectException) {
                    }
                    events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
                }
            }
        };
        connectThread.start();
    }

    /**
     * Stops the receiving loop, closes the socket and reports the connection as unbound
     */
    @Override public void unbind() {
        // The flag is cleared before closing, so a read that then fails on the closed socket does
        // not report a second unbound event.
        taskAlive = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
        events.onUnbound();
    }

    @Override public boolean isBound() {
        // Stays true after unbind: a closed socket still reports that it was connected.
        return (socket != null && socket.isConnected());
    }

    /**
     * @return true when the settings name a simulated device to talk to
     */
    public static boolean isConfigured(Context c) {
        // An empty host setting, the default when none was saved, means there is no simulated
        // device.
        return !PreferenceManager.getDefaultSharedPreferences(c).getString(HOST_SETTING, "").isEmpty();
    }

    private void setUpConnection() throws IOException {
        socket = new Socket();
        // Connects to the host and port of the settings (port 1234 unless set) and gives up after
        // 2000 ms with an IOException.
        String host = PreferenceManager.getDefaultSharedPreferences(hostActivity).getString(HOST_SETTING, "");
        int port = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(hostActivity).getString(PORT_SETTING, "1234"));
        socket.connect(new InetSocketAddress(host,port),2000);
        in = new BufferedInputStream(socket.getInputStream());
        out = new BufferedOutputStream(socket.getOutputStream());
        // onBound is reported once both streams are open, before the receive loop starts.
        events.onBound();
    }

    @Override public void send(byte[] msg) {
        // With no connected socket the data is dropped without notice; a write failure is only
        // logged.
        if (socket != null && socket.isConnected()) {
            try {
                out.write(msg);
                out.flush();

                // Logs the bytes as lowercase hex, two digits per byte.
                String str = String.valueOf(Hex.encodeHex(msg));
                PowaLog.getInstance().log(TAG, "Data Sended: (" + str + ") ");

            } catch (IOException e) {
                PowaLog.getInstance().log(TAG, e.getMessage());
            }
        }
    }

    private void registerReceiver() {
        try {
            taskAlive = true;
            // The loop polls: receive returns null at once when no bytes are waiting, so the loop
            // does not block between messages.
            while (taskAlive) {
                commandResp = receive();
                if (commandResp != null) {
                    //A single byte is a connection state notification
                    if(commandResp.length == 1){
                        // Any read of exactly one byte is taken as a state notification and is not
                        // passed to onReceive; 0x00 reports bound, 0xFF unbound, and any other
                        // single byte is only logged.
                        if(commandResp[0] == (byte)0x00){
                            events.onBound();
                        }
                        if (commandResp[0] == (byte)0xff){
                            events.onUnbound();
                        }
                    }else{
                        events.onReceive(commandResp);
                    }
                    String str = String.valueOf(Hex.encodeHex(commandResp));
                    PowaLog.getInstance().log(TAG, "Data received: (" + str + ") ");
                    commandResp = null;
                }
            }
        } catch (Exception e) {
            PowaLog.getInstance().log(TAG, "Error received.");
            // A broken socket ends the loop: it is reported once, unless unbind stopped it
            if (taskAlive) {
                taskAlive = false;
                events.onUnbound();
            }
            try {
                socket.close();
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Reads only what is already buffered: the array is sized by available(), then the count
     * actually read is copied out. For example, 7 bytes waiting and 7 read give a 7-byte array. A
     * read that returns no bytes gives null, and an IOException is logged and rethrown so the loop
     * ends.
     */
    private byte[] receive() throws IOException {
        try {
            if (in.available() <= 0) {
                return null;
            } else {
                byte[] respose = new byte[in.available()];
                int numOfBytes = in.read(respose);
                if (numOfBytes > 0) {
                    byte[] reply = new byte[numOfBytes];
                    System.arraycopy(respose, 0, reply, 0, numOfBytes);
                    return reply;
                }
            }
        } catch (IOException e) {
            PowaLog.getInstance().log(TAG, e.getMessage());
            throw e;
        }
        return null;
    }

}
