package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;

import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbCommandQueue;

import java.nio.ByteBuffer;

/**
 * Writes commands to the bulk OUT endpoint. All three send modes use commandList both as the queue
 * and as the lock, so two writes never run at once.
 */
public class PowaUsbHostSender {

    private String TAG = PowaUsbHostSocket.class.getName();

    UsbEndpoint epBulkOUT;
    UsbInterface usbIf;
    UsbDeviceConnection usbConn;
    byte[] commandToSend;

    //List of commands being send. Needed to send the commands in their proper order.
    //All commands sent to the powaUsbTransport are added to the command list
    //The command list is accessed using a separate thread
    UsbCommandQueue commandList;
    boolean isSending;
    Handler clientHandler;
    boolean closeCommand = false;

    PowaUsbHostSocket parent;

    public PowaUsbHostSender(UsbDeviceConnection usbConn, UsbInterface usbIf, UsbEndpoint epBulkOUT, Handler mHandler, PowaUsbHostSocket parent) {
        // When any argument is null the constructor returns early and leaves every field unset.
        if (usbConn == null || usbIf == null || epBulkOUT == null || mHandler == null) {
            return;
        }
        this.usbConn = usbConn;
        this.usbIf = usbIf;
        this.epBulkOUT = epBulkOUT;
        this.clientHandler = mHandler;
        this.parent = parent;
        this.commandList = new UsbCommandQueue();
        isSending = false;
    }

    /**
     * Returns 0 once the write completes and -1 on any exception. The buffer has one spare byte,
     * but only data.length bytes are queued.
     */
    public int queueWrite(byte[] data) {
        UsbRequest request = new UsbRequest();
        try {
            ByteBuffer mWriteBuffer = ByteBuffer.allocate(data.length + 1);
            mWriteBuffer.put(data);
            request.initialize(usbConn, epBulkOUT);
            request.queue(mWriteBuffer, data.length);
            UsbRequest temp;
            do
                temp = usbConn.requestWait();
            while (!epBulkOUT.equals(temp.getEndpoint()));

            mWriteBuffer.clear();
            request.close();
            return 0;
        } catch (Exception e) {
            request.close();
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Only marks the parent disconnected. messageType is not forwarded anywhere.
     */
    private void releaseUsbResources(int messageType) {
        //Release the acquired USB connection
        usbConn.releaseInterface(usbIf);
        usbConn.close();

        //Notify that its disconnected
        sendToClientHandler(messageType);
        usbConn = null;
        usbIf = null;
        clientHandler = null;
    }

    /**
     * The queue must not be empty when this is called. The timeout is 1000 ms. Any non-negative
     * count, including a short write, counts as success.
     */
    private boolean sendOneCommand() {
        //Fetch one command at the time
        commandToSend = commandList.getNext();

        int bulkTransferred = usbConn.bulkTransfer(epBulkOUT, commandToSend, commandToSend.length, 1000);
        return bulkTransferred >= 0;
    }

    /**
     * Sends the command with a blocking bulk transfer on the calling thread.
     * <p/>
     * Send command do not using any thread so it should be used uder a thread that can lock and unblock.
     *
     * @param commandBuffer byte array of data to send
     */
    public void sendDirect(byte[] commandBuffer) {
        // After close(), new direct commands are dropped.
        if (closeCommand) return;
        // The lock is held during the blocking transfer, so a background send thread waits, and
        // this call may block the caller for up to 1000 ms.
        synchronized (commandList) {
            commandList.put(commandBuffer);
            // Sends whichever entry getNext returns, which may be one queued earlier rather than
            // commandBuffer.
            if (!sendOneCommand())
                //Disconnected, closed on send error
                releaseUsbResources(1);
        }
    }

    /**
     * Queues a copy of the command and sends the queued commands from a background thread.
     *
     * @param commandBuffer byte array of data to send
     */
    public void sendWithThread(byte[] commandBuffer) {
        if (closeCommand) return;
        synchronized (commandList) {
            // The command is copied so the caller can reuse its buffer once this returns.
            byte[] command = new byte[commandBuffer.length];
            System.arraycopy(commandBuffer, 0, command, 0, commandBuffer.length);
            commandList.put(command);

            //If not busy sending, fork a new thread to start sending
            if (!isSending) {
                isSending = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The drain holds the lock until the queue is empty, so senders calling
                        // meanwhile wait until it finishes.
                        synchronized (commandList) {
                            //Loop over the command list and send off all the commands until its empty
                            while (!commandList.isEmpty()) {
                                if (!sendOneCommand()) {
                                    //Disconnected, release resources
                                    releaseUsbResources(1);
                                    return;
                                }
                            }
                            isSending = false;
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Queues the command and sends the queued commands from a background thread,
     * which keeps polling the queue until it has been idle for about 5000 ms.
     */
    public void sendEconomic(final byte[] commandBuffer) {
        // Unlike the other modes, this one ignores closeCommand and queues the caller's array
        // without copying it, so the array must not change until it has been sent.
        synchronized (commandList) {
            commandList.put(commandBuffer);
            //If not busy sending, fork a new thread to start sending
            if (!isSending) {
                isSending = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Idle countdown of 5000 one-millisecond sleeps, reset after every send.
                        // The thread exits after at least 5 s without a queued command.
                        int timeoutCount = 5000;
                        //Loop over the command list and send off all the commands until its empty
                        while (true) {
                            // The lock is taken for each check and released while sleeping, so
                            // callers can enqueue while this thread polls.
                            synchronized (commandList) {
                                if (!commandList.isEmpty()) {
                                    if (!sendOneCommand()) {
                                        //Disconnected, release resources
                                        releaseUsbResources(1);
                                        return;
                                    }
                                    timeoutCount = 5000;
                                } else if (timeoutCount <= 0) {
                                    isSending = false;
                                    return;
                                }
                            }
                            try {
                                Thread.sleep(1);
                                timeoutCount--;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private void sendToClientHandler(int message) {
        parent.isConnected = false;
    }

    /**
     * Only stops new direct and threaded sends. Commands already queued are still sent.
     */
    public void close() {
        closeCommand = true;
    }
}
