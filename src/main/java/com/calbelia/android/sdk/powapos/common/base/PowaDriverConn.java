package com.calbelia.android.sdk.powapos.common.base;

import android.content.Context;

/**
 * This is the root connection object, this class is inherited to establish a connection with the Powa Cable
 */
public abstract class PowaDriverConn {
    public Context context;

    /**
     * PowaBluetoothSocketConn invokes all of these from its own worker thread, not the main
     * thread.
     */
    public interface ConnectionEvents {
        public void onReceive(byte[] data);
        public void onError(Error errorMessage);
        public void onBound();
        public void onUnbound();
    }

    /**
     * Reported through ConnectionEvents.onError. The Bluetooth connection reports only
     * CONNECTION_FAILED.
     */
    public enum Error {
        CONNECTION_FAILED,
        USB_SENDING_FAILED,
        USB_READING_FAILED,
    }

    public ConnectionEvents events;

    public PowaDriverConn(Context context, ConnectionEvents receiver) {
        this.events = receiver;
        this.context = context;
    }

    /**
     * Perform the routine to check if a connection can be established.
     */
    public abstract void bind();

    /**
     * Checks if a connection is established
     * @return True if connected, False if not.
     */
    public abstract boolean isBound();

    /**
     * Send Data
     * @param data Byte data to be sent
     */
    public abstract void send(byte[] data);

    /**
     * Tears down a connection.
     */
    public abstract void unbind();
}
