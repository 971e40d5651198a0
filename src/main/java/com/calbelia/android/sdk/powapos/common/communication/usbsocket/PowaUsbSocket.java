/*
 * Driver connection that first works out how USB is connected, then hands each call to a
 * connection built for that mode. It moves through three states: idle, scanning while a
 * UsbModeDetector runs, and started once onModeDetected has created a host-side or device-side
 * socket. bind, send, unbind and isBound act on that inner socket only when started.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import android.content.Context;
import android.os.Bundle;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.device.PowaUsbDeviceSocket;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.host.PowaUsbHostSocket;

public class PowaUsbSocket extends PowaDriverConn implements UsbModeDetector.ModeDetectorCallback
{

    private UsbModeDetector modeDetector;
    private PowaDriverConn usbSocket;

    private boolean isScanning;
    private boolean isStarted;

    public PowaUsbSocket(Context context, ConnectionEvents events){
        super(context, events);
    }

    @Override
    public void bind()
    {
        if (isStarted)
        {
            usbSocket.bind();
        }
        else{
            if(!isScanning){
                isScanning = true;
                modeDetector = new UsbModeDetector(context,this);
                // getMode can call onModeDetected before it returns, in which case bind is entered
                // again with isStarted already set and binds the new socket.
                modeDetector.getMode();
            }
        }
    }

    @Override
    public void send(byte[] msg) {
        // Messages sent before a socket is started are dropped.
        if(isStarted)
        {
            usbSocket.send(msg);
        }
    }

    @Override
    public void unbind()
    {
        if(isStarted){
            // Clearing isStarted first means the next bind runs a new mode scan instead of reusing
            // this socket.
            isStarted = false;
            usbSocket.unbind();
            //Wait up to about 800 ms for the socket to close
            int maxWait = 800;
            while(usbSocket.isBound() && maxWait > 0)
            {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                maxWait--;
            }
        }
        else if (isScanning)
        {
            isScanning = false;
            if(modeDetector != null)
            {
                modeDetector.cancel();
            }
        }
    }

    @Override
    public boolean isBound()
    {
        if(isStarted)
            return usbSocket.isBound();
        else return false;
    }

    @Override
    public void onModeDetected(int mode, Bundle extras) {
        if (mode == PowaUsbConstants.DEVICE_MODE) {
            usbSocket = new PowaUsbDeviceSocket(context, events);
            isStarted = true;
            isScanning = false;
            modeDetector = null;
            bind();
        } else if (mode == PowaUsbConstants.HOST_MODE) {
            // The extras are the values filterPowaDevice put into the bundle under these keys.
            usbSocket = new PowaUsbHostSocket(context, events,
                    extras.getInt("Vid"), extras.getInt("Pid"),
                    extras.getInt("Class"), extras.getInt("Subclass"), extras.getInt("Protocol")
            );
            isStarted = true;
            isScanning = false;
            modeDetector = null;
            bind();
        }else if(mode == PowaUsbConstants.USB_FEATURE_NOT_AVAILABLE){
            // When there is no USB service nothing is reported to events, unlike the not-found
            // case below.
            isStarted = false;
        }else if(mode == PowaUsbConstants.DEVICE_NOT_FOUND){
            isStarted = false;
            if (events != null) {
                events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
            }
        }else {
            isStarted = false;
        }
    }
}
