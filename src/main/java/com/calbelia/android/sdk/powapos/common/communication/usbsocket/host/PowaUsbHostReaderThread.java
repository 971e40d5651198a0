/*
 * Runs a background reader for one claimed USB interface that repeatedly waits on its bulk IN
 * endpoint and rebuilds device packets. Each read fills a 255-byte buffer, the bytes are fed to a
 * UsbPacketChecker, and every complete packet is posted to the client handler with message code 2.
 * The loop stops in one of two ways: close() sets a flag that is checked before the next read, or
 * a read returns zero or fewer bytes and the state moves to ERROR. Either way the interface and
 * connection are released and the parent socket is marked disconnected.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbPacketChecker;

import java.nio.ByteBuffer;

public class PowaUsbHostReaderThread extends Thread {

    private String TAG = PowaUsbHostReaderThread.class.getSimpleName();

    //Host android, usb driver variables
    UsbInterface usbIf;
    UsbEndpoint epBulkIN;
    UsbDeviceConnection usbConn;
    UsbPacketChecker respFormer;

    //Communication variables
    public static enum State {
        WAITING_RESPONSE, ERROR
    }

    private static final int MAX_READ = 255;
    byte[] commandResponse = new byte[MAX_READ];
    /**
     * These flags are volatile because close() is called from another thread while run() polls
     * closeCommand.
     */
    volatile boolean running, closeCommand;
    State currentState;
    Handler clientHandler;
    PowaDriverConn.ConnectionEvents powaUsbInterface;
    PowaUsbHostSocket parent;
    /**
     * This buffer is reused by every read, and queueRead clears it after copying so the next
     * transfer starts at position 0.
     */
    ByteBuffer readBuffer;
    UsbRequest request;

    public PowaUsbHostReaderThread(UsbDeviceConnection usbConn, UsbInterface usbIf, UsbEndpoint epBulkIN, Handler mHandler, PowaDriverConn.ConnectionEvents powaUsbInterface, PowaUsbHostSocket parent) {
        // When any argument is null the constructor returns early and every field, request and
        // buffer stay null.
        if (usbConn == null || usbIf == null || epBulkIN == null || mHandler == null) {
            return;
        }
        this.clientHandler = mHandler;
        this.epBulkIN = epBulkIN;
        this.usbIf = usbIf;
        this.usbConn = usbConn;

        this.respFormer = new UsbPacketChecker();

        this.currentState = PowaUsbHostReaderThread.State.WAITING_RESPONSE;
        this.powaUsbInterface = powaUsbInterface;
        this.parent = parent;
        request = new UsbRequest();
        readBuffer = ByteBuffer.allocate(MAX_READ);
    }

    @Override
    public void run() {
        super.run();
        running = true;
        while (running) {
            if (currentState == PowaUsbHostReaderThread.State.WAITING_RESPONSE) {
                // Because queueRead blocks until an IN transfer completes, this flag is only seen
                // after the next read returns.
                if (closeCommand) {
                    //Disconnected.Close socket
                    running = false;
                    break;
                }

                int r = readCommandResponse();
                // A failed read returns -1, and an empty transfer also counts as an error, so both
                // end in resource release and a recovery attempt by the socket.
                if (r <= 0) {
                    //No bytes read or error
                    currentState = PowaUsbHostReaderThread.State.ERROR;
                    continue;
                }
            } else if (currentState == PowaUsbHostReaderThread.State.ERROR) {
                //Closed because of a read error
                releaseUsbResources(5);
                return;
            }
        }
        //Release resources, normal close
        releaseUsbResources(4);
    }

    private int readCommandResponse() {
        // The result is the number of bytes copied into commandResponse, at most 255.
        int read = queueRead(commandResponse, commandResponse.length);
        if (read > 0) {
            try {
                respFormer.insert(commandResponse, read);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //If the response is complete, send it to client handler
            if (!respFormer.isEmpty()) {
                // One read can complete several packets, so all of them are drained here and each
                // is posted separately, in order.
                while (!respFormer.isEmpty()) {
                    sendMesgToClientHandler(respFormer.pop(), 2);
                }
            }
        }
        return read;
    }

    private void sendMesgToClientHandler(byte[] response, int type) {
        //Send message to client to process the response
        if (response != null) {
            Message resp = clientHandler.obtainMessage();
            resp.what = type;
            resp.obj = response;
            resp.sendToTarget();
        } else {
            // A null response posts nothing and only marks the parent disconnected, which is how
            // releaseUsbResources reports closure.
            parent.setConnected(false);
        }
    }

    /**
     * Release the usb resources held so far
     */
    private void releaseUsbResources(int messageType) {
        //Release the acquired USB connection
        usbConn.releaseInterface(usbIf);
        usbConn.close();

        //Mark the parent socket as disconnected
        sendMesgToClientHandler(null, messageType);
        // The fields are nulled after the release so the closed connection is not reused.
        clientHandler = null;
        epBulkIN = null;
        usbConn = null;
        respFormer = null;
    }

    private void delay(int duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public int queueRead(byte[] data, int length) {
        try {
            // The request is initialized and closed on every call, so no request stays open
            // between reads.
            request.initialize(usbConn, epBulkIN);
            request.queue(readBuffer, readBuffer.capacity());
            UsbRequest temp;
            do
                temp = usbConn.requestWait();
            while (!epBulkIN.equals(temp.getEndpoint()));
            byte[] temp2 = readBuffer.array();
            // The byte count of the transfer is taken from the buffer's position after completion.
            int size = readBuffer.position();
            System.arraycopy(temp2, 0, data, 0, size);
            readBuffer.clear();
            request.close();
            return size;
        } catch (Exception e) {
            request.close();
            e.printStackTrace();
        }
        return -1;
    }

    public void close() {
        this.closeCommand = true;
    }
}
