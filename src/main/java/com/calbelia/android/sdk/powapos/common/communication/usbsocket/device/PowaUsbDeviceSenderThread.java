/*
 * Keeps a queue of outgoing command arrays and writes them to a USB output stream in one of three
 * ways. send() only queues, leaving the polling run loop to write. sendDirect() queues and writes
 * at once on the caller's thread. sendWithThread() copies the data, queues it and starts a helper
 * thread to drain the queue unless one is already set to. Every queue access and every write hold
 * the commandList lock. In the run loop a failed write posts code 1 and stops, while in the other
 * paths a failed write or close() calls releaseUsbResources, which posts code 0 once and drops the
 * stream, handler and queue.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.os.Handler;
import android.os.Message;

import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbCommandQueue;

import java.io.FileOutputStream;

/**
 * Sends queued command data over USB to the MCU.
 */

public class PowaUsbDeviceSenderThread extends Thread {
    private String TAG = "Alex at PowaUsbDeviceSenderThread";

    Handler clientHandler;

    FileOutputStream mOutputStream;

    UsbCommandQueue commandList;

    boolean running;

    boolean closeCommand = false;

    boolean sendToMcu = false;

    State currentState;

    byte[] commandToSend;

    /**
     * True from the moment a helper thread is started until it empties the queue; read and written
     * only under the commandList lock.
     */
    boolean isSending = false;

    public enum State {
        IDLE,
        COMMAND_AVAILABLE,
        ERROR,
    }

    public PowaUsbDeviceSenderThread(FileOutputStream outputStream, Handler clientHandler) {
        super();
        mOutputStream = outputStream;
        this.clientHandler = clientHandler;
        commandList = new UsbCommandQueue();
        currentState = State.IDLE;
    }

    public void run() {
        super.run();
        running = true;
        while (running) {
            if (currentState == State.COMMAND_AVAILABLE) {
                if (sendOneCommand()) {
                    currentState = State.IDLE;
                } else {
                    currentState = State.ERROR;
                }
            } else if (currentState == State.IDLE) {
                // The close flag is only honoured in IDLE, so a command already picked up is
                // written before the loop exits.
                if (closeCommand) {
                    running = false;
                } else {
                    // Locking here makes commands queued by other threads visible to this check.
                    synchronized (commandList) {
                        if (!commandList.isEmpty()) {
                            currentState = State.COMMAND_AVAILABLE;
                        }
                    }
                }
            } else if (currentState == State.ERROR) {
                // 1: sending error
                sendToClientHandler(1);
                // Returns without releaseUsbResources, so after a send error the handler gets code
                // 1 but not code 0.
                return;
            }
            // A 2 ms pause per pass keeps the polling loop from spinning on the CPU.
            delay(2);
        }
        releaseUsbResources();
    }

    /**
     * Any exception thrown while taking the next command or writing it, including from a stream
     * nulled by release, yields false.
     */
    private boolean sendOneCommand() {
        // Trying to prevent Race Condition
        synchronized (commandList) {
            try {
                commandToSend = commandList.getNext();
                mOutputStream.write(commandToSend);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void delay(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues only; the data is written once the run loop sees a non-empty queue.
     */
    public void send(byte[] commandData) {
        synchronized (commandList) {
            commandList.put(commandData);
        }
    }

    /**
     * Writes on the caller's thread; a failed write releases everything and posts code 0.
     */
    public void sendDirect(byte[] commandData) {
        // After close or release, data is dropped without error.
        if (closeCommand) {
            return;
        }
        synchronized (commandList) {
            commandList.put(commandData);
            if (! sendOneCommand()) {
                releaseUsbResources();
            }
        }
    }

    //Always send it to USB using sending thread
    public void sendWithThread(final byte[] commandData) {
        if (closeCommand) {
            return;
        }
        synchronized (commandList) {
            // The copy lets the caller reuse its array as soon as this returns.
            byte[] newCommandData = new byte[commandData.length];
            System.arraycopy(commandData,0,newCommandData,0,commandData.length);
            commandList.put(newCommandData);
            // While a helper is set to drain, new data is only queued; the helper loops until the
            // queue is empty and so sends it too.
            if (!isSending) {
                isSending = true;
                Thread sendingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (commandList) {
                            while (! commandList.isEmpty()) {
                                if (!sendOneCommand()) {
                                    // Release sets closeCommand, so later sendWithThread calls
                                    // return early and isSending is never reset.
                                    releaseUsbResources();
                                    return;
                                } else {
                                    String tag = TAG;
                                }
                            }
                            isSending = false;
                        }
                    }
                });
                sendingThread.start();
            }
        }
    }

    private void sendToClientHandler(int state) {
        Message msg = clientHandler.obtainMessage();
        msg.what = state;
        msg.sendToTarget();
    }

    private void releaseUsbResources() {
        // A null handler means release already ran, so code 0 is posted at most once.
        if (clientHandler == null) {
            return;
        }
        // Set first so the send paths stop accepting data before the references are nulled.
        closeCommand = true;
        // Ohh... Cleanup
        // 0: sender stopped
        sendToClientHandler(0);
        mOutputStream = null;
        clientHandler = null;
        commandList = null;
        commandToSend = null;
    }

    public void close() {
        closeCommand = true;
        releaseUsbResources();
    }
}
