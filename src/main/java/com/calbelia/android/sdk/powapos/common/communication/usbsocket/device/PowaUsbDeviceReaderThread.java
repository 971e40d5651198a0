/*
 * Runs a blocking read loop on a USB input stream, copying each chunk into a new array and posting
 * it to a Handler with code 2. A failed read posts code 5 and ends the thread without further
 * cleanup. close() only sets a flag, and the loop checks it after each read that does not fail, so
 * the thread stops only once a later read returns. When that happens it posts code 4 and drops its
 * stream and handler references.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

/**
 * Reads the data coming from the MCU over USB and passes it to the
 * client handler.
 */

public class PowaUsbDeviceReaderThread extends Thread {
    private String TAG = "Alex at PowaUsbDeviceReaderThread";

    private Handler clientHandler;

    private FileInputStream mInputStream;

    private boolean running = false;

    /**
     * Reused by every read, so each message carries at most 256 bytes and its contents must be
     * copied out before the next read overwrites them.
     */
    private byte[] commandResponse = new byte[256];

    private State currentState;

    /**
     * Written by close() on another thread and read by the run loop, hence volatile.
     */
    private volatile boolean closeCommand = false;

    enum State {
        WAITING_RESPONSE,
        ERROR,
    }

    public PowaUsbDeviceReaderThread(FileInputStream inputStream, Handler clientHandler) {
        super();
        mInputStream = inputStream;
        this.clientHandler = clientHandler;
        currentState = State.WAITING_RESPONSE;
    }

    public void run() {
        super.run();
        running = true;
        while (running) {
            if (currentState == State.WAITING_RESPONSE) {
                if (readCommandResponse()) {
                    if (closeCommand) {
                        running = false;
                    }
                } else {
                    // The next pass through the loop takes the ERROR branch and reports the
                    // failure.
                    currentState = State.ERROR;
                }
            } else if (currentState == State.ERROR) {
                // 5: reading error
                sendMesgToClientHandler(null, 5);
                // Returns without releaseUsbResources, so code 4 is not posted after a read error.
                return;
            }
        }
        releaseUsbResources();
    }

    //Run in Reader Thread
    private boolean readCommandResponse() {
        int readLength = 0;
        try {
            // read blocks until data arrives and returns -1 at end of stream.
            if ((readLength = mInputStream.read(commandResponse)) > 0) {
                // A 10-byte read yields a 10-byte array, so the handler's array is unaffected when
                // the shared buffer is refilled.
                byte[] tempi = new byte[readLength];
                System.arraycopy(commandResponse, 0, tempi, 0, readLength);
                // 2: data received
                sendMesgToClientHandler(tempi, 2);
                return true;
            }
        } catch (ClosedByInterruptException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Reached only when read returned 0 or -1: 0 counts as success and the loop reads again,
        // while -1 becomes a failure and then code 5.
        if (readLength >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The message comes from clientHandler, so sendToTarget queues it for that handler's thread;
     * obj is set only when there is data.
     */
    private void sendMesgToClientHandler(byte[] data, int state) {
        Message msg = clientHandler.obtainMessage();
        if (data != null) {
            msg.what = state;
            msg.obj = data;
            msg.sendToTarget();
        } else {
            msg.what = state;
            msg.sendToTarget();
        }
    }

    /**
     * Code 4 must be posted before clientHandler is nulled, because sendMesgToClientHandler reads
     * it.
     */
    private void releaseUsbResources() {
        // 4: reader stopped
        sendMesgToClientHandler(null, 4);
        mInputStream = null;
        clientHandler = null;
    }

    private void delay(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        closeCommand = true;
    }
}
