/*
 * Connects to one USB device by matching five identifiers and requiring a vendor-specific
 * interface 0. It requests permission if needed, opens the device, claims the interface and finds
 * its bulk IN and OUT endpoints. It then starts a PowaUsbHostReaderThread for incoming packets and
 * a PowaUsbHostSender for outgoing commands. A broadcast receiver handles permission results,
 * attach and detach. After a read failure, a background loop calls bind() every 2500 ms until the
 * device is reconnected, unplugged or unbound.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

public class PowaUsbHostSocket extends PowaDriverConn {

    private final String TAG = this.getClass().getName();

    //Android USB Host --------------
    //USB related classes
    UsbManager usbManager;
    UsbInterface usbInterface;
    UsbDevice currentUsbDevice;

    /**
     * These are compared field by field against each attached device in filterPowaDevice.
     */
    private int Vid, Pid, Class, Subclass, Protocol;
    //Host android, usb driver variables
    UsbEndpoint usbInEndpoint, usbOutEndpoint;
    UsbDeviceConnection usbDevConn;

    PowaUsbHostReaderThread powaUsbReaderThread;
    PowaUsbHostSender powaUsbHostSender;


    boolean broadcastRegistered;
    PowaDriverConn.ConnectionEvents powaUsbInterface;
    /**
     * These fields are written from the reader, sender, handler, receiver and recovery threads.
     * plugged is set by start() and cleared on detach, while recovering gates the retry loop in
     * startRecovery.
     */
    volatile boolean isConnected, recovering = false, plugged = false;

    //Handler link
    @SuppressLint("HandlerLeak")
    Handler usbReaderHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                // Each message carries one complete packet as rebuilt by the reader's
                // UsbPacketChecker.
                case 2: //Response from device
                    byte[] commandFromPeripheral = (byte[]) inputMessage.obj;
                    //Broadcast the command received to the upper threads
                    powaUsbInterface.onReceive(commandFromPeripheral);
                    break;
                case 4: //Closed normally
                    isConnected = false;
                    break;
                case 5: //Closed on read error
                    isConnected = false;
                    errorReadingData();
                    break;
            }
            //No need for response for the reader
        }
    };

    @SuppressLint("HandlerLeak")
    Handler usbSenderHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case 0:
                    break;
                // Code 1 also triggers recovery through errorSendingData.
                case 1: //Closed on send error
                    isConnected = false;
                    errorSendingData();
                    break;
            }
        }
    };

    private final BroadcastReceiver usbIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The socket only continues when permission was granted and the intent carries a
            // device; a denial leaves it unbound.
            if ("com.calbelia.usb.ACTION_USB_PERMISSION".equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        deviceAttached(device);
                    }
                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Any detach clears recovering and plugged, which ends a running recovery loop,
                // but only a detach of the current device reports onUnbound.
                recovering = false;
                plugged = false;
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && device.equals(currentUsbDevice)) {
                    isConnected = false;
                    deviceDetached();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Attach events arrive only through the LocalBroadcastManager registration in
                // bind(), because the system filter lists only permission and detach.
                filterPowaDevice();
            }
        }
    };
    final Context hostingContext;

    public PowaUsbHostSocket(Context context, ConnectionEvents event, int Vid, int Pid, int Class, int Subclass, int Protocol) {
        super(context, event);
        if (context == null || event == null) {
            throw new NullPointerException();
        }
        this.hostingContext = context;
        this.powaUsbInterface = event;
        this.broadcastRegistered = false;
        this.isConnected = false;
        this.Vid = Vid;
        this.Pid = Pid;
        this.Class = Class;
        this.Subclass = Subclass;
        this.Protocol = Protocol;
    }

    @Override
    public void bind() {
        // Receivers are registered once, but every call that gets past this check rescans the
        // attached devices, including calls from the recovery thread.
        if (isConnected) {
            return;
        }


        if (!broadcastRegistered) {
            this.usbManager = (UsbManager) hostingContext.getSystemService(Context.USB_SERVICE);

            //Check if not null. If null, usb host is not present on this android device
            if (usbManager == null) {
                return;
            }

            //Get intent filter to receive notifications from usb
            IntentFilter filter = getIntentFilter();

            //Listen the usb plugged intent
            hostingContext.registerReceiver(usbIntentReceiver, filter);

            //Filter to receive intent who are not in the system
            IntentFilter filter2 = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            LocalBroadcastManager.getInstance(hostingContext).registerReceiver(usbIntentReceiver, filter2);

            //Mark the broadcast receiver as registered
            broadcastRegistered = true;
        }
        filterPowaDevice();
    }

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calbelia.usb.ACTION_USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        return filter;
    }

    /**
     * Interface 0 must report class, subclass and protocol 255. Each match either gets a
     * permission request or is opened, and once one device is connected, deviceAttached ignores
     * the rest.
     */
    private void filterPowaDevice() {
        //Pick only connected device that matches the Vid, Pid, class, sub class && protocol
        for (UsbDevice u : usbManager.getDeviceList().values()) {
            //Check this attached usb device is what we are looking for
            if (u.getVendorId() == Vid && u.getProductId() == Pid
                    && u.getDeviceClass() == Class && u.getDeviceSubclass() == Subclass && u.getDeviceProtocol() == Protocol) {

                //Expected there is one usb interface
                usbInterface = u.getInterface(0);

                //Vendor specific interface
                if (usbInterface.getInterfaceClass() == 255
                        && usbInterface.getInterfaceSubclass() == 255
                        && usbInterface.getInterfaceProtocol() == 255) {

                    if (!usbManager.hasPermission(u)) {
                        // The answer comes back as the permission broadcast handled in
                        // usbIntentReceiver.
                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(hostingContext, 0, new Intent("com.calbelia.usb.ACTION_USB_PERMISSION"), 0);
                        usbManager.requestPermission(u, mPermissionIntent);
                    } else {
                        deviceAttached(u);
                    }
                }
            }
        }
    }

    private void deviceAttached(UsbDevice usbDevice) {
        // Returning while connected stops a repeated broadcast or a second matching device from
        // opening another connection.
        if (usbDevice == null || isConnected) {
            return;
        }

        //We hold onto the device
        this.currentUsbDevice = usbDevice;

        //Start processing
        start();
    }

    /**
     * isConnected is set only after the sender exists, so send() cannot reach a null sender.
     * onBound fires last, after the flags are consistent.
     */
    private void start() {
        if (!openConnection()) {
            powaUsbInterface.onError(PowaDriverConn.Error.CONNECTION_FAILED);
            return;
        }

        powaUsbReaderThread = new PowaUsbHostReaderThread(usbDevConn, usbInterface, usbInEndpoint, usbReaderHandler, powaUsbInterface, this);
        powaUsbReaderThread.start();

        powaUsbHostSender = new PowaUsbHostSender(usbDevConn, usbInterface, usbOutEndpoint, usbSenderHandler, this);

        this.isConnected = true;
        this.plugged = true;
        this.recovering = false;
        powaUsbInterface.onBound();
    }

    /**
     * Returns true once the interface is claimed, whether or not both bulk endpoints were found.
     */
    private boolean openConnection() {
        //Open the connection
        this.usbDevConn = usbManager.openDevice(currentUsbDevice);

        if (usbDevConn == null) {
            return false;
        }

        //Claim the usb interface to get exclusive access to it
        this.usbInterface = currentUsbDevice.getInterface(0);
        // Passing true lets Android detach a kernel driver that holds the interface.
        boolean claimed = this.usbDevConn.claimInterface(usbInterface, true);
        if (!claimed) {
            // The connection is closed here so a failed claim does not leave the device open.
            this.usbDevConn.close();
            return false;
        }

        //Get the Bulk endpoints In & Out
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                    this.usbInEndpoint = usbInterface.getEndpoint(i);
                } else {
                    this.usbOutEndpoint = usbInterface.getEndpoint(i);
                }
            }
        }
        return true;
    }

    @Override
    public void send(byte[] commandBuffer) {
        // While disconnected, commands are dropped silently. Otherwise sendDirect blocks the
        // caller for the bulk transfer, whose timeout is 1000 ms.
        if (!isConnected) return;
        //Send the command through the sender
        powaUsbHostSender.sendDirect(commandBuffer);
    }

    @Override
    public void unbind() {
        // Both registrations made in bind() are undone, and clearing recovering stops any retry
        // loop.
        if (broadcastRegistered) {
            recovering = false;
            //Remove listener for plug unplug messages
            hostingContext.unregisterReceiver(usbIntentReceiver);
            LocalBroadcastManager.getInstance(hostingContext).unregisterReceiver(usbIntentReceiver);
            broadcastRegistered = false;
        }
        unbindInternal();
    }

    private void unbindInternal() {
        // A null sender means start() never completed, so there are no workers to stop.
        if (powaUsbHostSender == null) return;

        //Instruct child threads to stop
        closeReaderThread();
        // The reader is stopped first because its stop command goes through the sender, which
        // ignores sends once closed.
        closeSenderThread();
    }

    private void closeReaderThread() {
        // close() only sets a flag while the reader is blocked waiting for an IN transfer, so a
        // fixed command is sent so that a reply can complete the pending read and let the loop
        // exit.
        if (powaUsbReaderThread != null && powaUsbReaderThread.isAlive()) {
            powaUsbReaderThread.close();
            //Send a dummy command to make the thread stop
            if (powaUsbHostSender != null)
                powaUsbHostSender.sendDirect(new byte[]{0x07, 0x00, 0x00, 0x00, 0x00, 0x07, 0x00});
        }
    }

    private void closeSenderThread() {
        if (powaUsbHostSender != null)
            powaUsbHostSender.close();
    }

    @Override
    public boolean isBound() {
        return isConnected;
    }

    /**
     * The reader thread calls this when it releases its resources.
     */
    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    private void deviceDetached() {
        powaUsbInterface.onUnbound();
    }

    private void errorReadingData() {
        powaUsbInterface.onUnbound();
        // recovering is set before the thread starts, so a second error while retrying does not
        // start another loop. With plugged false, which means the device was detached, no retry
        // happens.
        if (!recovering && plugged) {
            //Set flags
            recovering = true;
            startRecovery();
        }

    }

    private void errorSendingData() {
        powaUsbInterface.onUnbound();
        if (!recovering && plugged) {
            //Set flags
            recovering = true;
            startRecovery();
        }
    }

    /**
     * For example, after a read error at 0 ms, bind() runs at 2500 ms. If the device is found and
     * opened, start() clears recovering and the loop ends. Otherwise the next try is at 5000 ms.
     */
    private void startRecovery() {
        //Start the re bind
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recovering) {
                    try {
                        Thread.sleep(2500);
                        if (recovering && plugged) {
                            PowaUsbHostSocket.this.bind();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
