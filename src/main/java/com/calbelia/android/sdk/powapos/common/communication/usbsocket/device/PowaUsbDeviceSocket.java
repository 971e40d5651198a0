/*
 * Manages one USB accessory link for a driver connection. bind() registers for permission, attach
 * and detach broadcasts and opens the first accessory it has permission for. Opening wraps the
 * accessory's file descriptor in input and output streams and starts a reader thread, and send()
 * writes through the sender's direct path. Both threads report to usbResponseHandler by code: 2
 * hands data to onReceive, while 0, 1, 4 and 5 mark the link down and close the descriptor and
 * streams. The isConnected flag guards opening, sending and each of these teardown paths, and
 * unbind() unregisters the receivers and asks the reader to stop.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PowaUsbDeviceSocket extends PowaDriverConn {
    private static final String TAG = PowaUsbDeviceSocket.class.getName();

    private Context hostActivity;
    private ConnectionEvents powaUsbInterface;

    private FileInputStream mInputStream;
    private FileOutputStream mOutputStream;
    private ParcelFileDescriptor parcelFileDescriptor;

    private UsbManager usbManager;
    private UsbAccessory currentAccessory;

    private PowaUsbDeviceReaderThread powaUsbReaderThread;
    private PowaUsbDeviceSenderThread powaUsbSenderThread;

    /**
     * Set true only after a successful open; cleared by the handler's error and stop codes, by
     * detach of the current accessory and by closeAccessory.
     */
    private boolean isConnected;
    /**
     * Prevents registering the receiver twice on repeated bind calls; cleared by unbind.
     */
    private boolean receiverRegistered = false;

    public PowaUsbDeviceSocket(Context context, ConnectionEvents connInterface) {
        super(context, connInterface);
        this.hostActivity = context;
        this.powaUsbInterface = connInterface;
        this.isConnected = false;
    }

    /**
     * When already connected, this only repeats onBound; if no UsbManager is available it returns
     * with nothing registered.
     */
    public void bind() {
        if (isConnected) {
            powaUsbInterface.onBound();
            return;
        }
        if (!this.receiverRegistered) {
            usbManager = (UsbManager) hostActivity.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                return;
            }

            IntentFilter filter = new IntentFilter("com.calbelia.usb.ACTION_USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            // The same receiver object gets the permission and detach actions through the context,
            // but attach only through LocalBroadcastManager, so only attach intents broadcast
            // locally within the app reach it.
            hostActivity.registerReceiver(usbIntentReceiver, filter);

            filter = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
            LocalBroadcastManager.getInstance(this.hostActivity).registerReceiver(usbIntentReceiver, filter);
            this.receiverRegistered = true;
        }
        // Runs on every bind, even when the receivers were already registered.
        getHost();
    }

    /**
     * Accessories that have permission are tried in turn until one is open; the rest are skipped
     * while connected. For accessories without permission, the result arrives later as
     * ACTION_USB_PERMISSION in usbIntentReceiver.
     */
    private void getHost() {
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null) {
            return;
        }
        for (int i = 0; i < accessories.length; i++) {
            UsbAccessory accessory = accessories[i];
            if (accessory != null) {
                if (usbManager.hasPermission(accessory)) {
                    openAccessory(accessory);
                } else {
                    // Locks the receiver object, the same monitor onReceive locks with
                    // synchronized(this), so permission requests do not interleave with the
                    // handling of permission results.
                    synchronized (usbIntentReceiver) {
                        // Request code 0 and flags 0 give one shared PendingIntent for every
                        // accessory; the result names its accessory in EXTRA_ACCESSORY.
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(hostActivity,
                                0,
                                new Intent("com.calbelia.usb.ACTION_USB_PERMISSION"),
                                0);
                        usbManager.requestPermission(accessory, permissionIntent);
                    }
                }
            }
        }
    }

    /**
     * Once connected, later accessories are ignored, so only the first one opened is used.
     */
    private void openAccessory(UsbAccessory accessory) {
        if (isConnected) {
            return;
        }
        currentAccessory = accessory;
        // A null descriptor means the open failed; currentAccessory is still updated and
        // isConnected stays false.
        parcelFileDescriptor = usbManager.openAccessory(accessory);
        if (parcelFileDescriptor != null) {
            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            // Both streams share one descriptor, so closing the descriptor affects both.
            mInputStream = new FileInputStream(fd);
            mOutputStream = new FileOutputStream(fd);

            powaUsbReaderThread = new PowaUsbDeviceReaderThread(mInputStream, usbResponseHandler);
            // Only the reader is started; send() uses sendDirect, which writes on the calling
            // thread without the sender's run loop.
            powaUsbSenderThread = new PowaUsbDeviceSenderThread(mOutputStream, usbResponseHandler);
            powaUsbReaderThread.start();

            // Set before hostAttached so code reacting to onBound sees isBound() as true.
            isConnected = true;
            hostAttached();
        } else {
            usbConnectionFailed();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler usbResponseHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // data received
                    byte[] data = (byte[]) msg.obj;
                    powaUsbInterface.onReceive(data);
                    break;
                case 1: // sending error
                    // Clearing the flag first makes teardown happen once: for code 5,
                    // closeSenderThread makes the sender post code 0, which then finds isConnected
                    // false and does nothing.
                    if (isConnected) {
                        isConnected = false;
                        closeAccessory();
                    }
                    usbSendingError();
                    break;
                case 5: // reading error
                    if (isConnected) {
                        isConnected = false;
                        closeSenderThread();
                        closeAccessory();
                    }
                    usbReadingError();
                    break;
                case 0: // sender stopped
                    if (isConnected) {
                        isConnected = false;
                        closeAccessory();
                    }
                    break;
                case 4: // reader stopped
                    if (isConnected) {
                        isConnected = false;
                        closeSenderThread();
                        closeAccessory();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the descriptor and then both streams; an IOException skips the remaining closes and
     * leaves isConnected as it was.
     */
    private void closeAccessory() {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
                mInputStream.close();
                mOutputStream.close();
                isConnected = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBound() {
        return isConnected;
    }

    /**
     * Data is dropped silently when no accessory is open.
     */
    public void send(byte[] bytes) {
        if (!isConnected) {
            return;
        }
        this.powaUsbSenderThread.sendDirect(bytes);
    }

    public void unbind() {
        if (this.receiverRegistered) {
            hostActivity.unregisterReceiver(usbIntentReceiver);
            this.receiverRegistered = false;
            LocalBroadcastManager.getInstance(this.hostActivity).unregisterReceiver(usbIntentReceiver);
        }
        // The reader later posts code 4, which the handler turns into closing the sender and the
        // accessory if still connected.
        closeReaderThread();
    }

    private void closeReaderThread() {
        if (powaUsbReaderThread != null) {
            powaUsbReaderThread.close();
            // The wake-up command is sent only if the reader is still running and a sender exists
            // to write it.
            if (powaUsbReaderThread.isAlive() && powaUsbSenderThread != null) {
                // Prompt a response so the blocked reader loop can exit
                byte[] close = new byte[]{0x07, 0x00, 0x00, 0x00, 0x00, 0x07, 0x00};
                powaUsbSenderThread.sendDirect(close);
            }
        }
    }

    private void closeSenderThread() {
        if (powaUsbSenderThread != null) {
            powaUsbSenderThread.close();
        }
    }
    // ------------------ USB connection intent ------------------
    private final BroadcastReceiver usbIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.calbelia.usb.ACTION_USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    // A missing extra defaults to false and is treated as a denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                        if (accessory != null) {
                            openAccessory(accessory);
                        }
                    } else {
                        // Permission denied: the accessory is not opened
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                // Only the detach of the accessory in use, while connected, closes the link; other
                // accessories are ignored.
                if (accessory != null && accessory.equals(currentAccessory) && isConnected) {
                    isConnected = false;
                    closeAccessory();
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    if (accessory != null) {
                        // Rescans every attached accessory rather than opening the one named in
                        // the intent.
                        getHost();
                    }
                }
            }
        }
    };
    // ------------------------------------------------------------
    private void usbConnectionFailed() {
    }

    private void usbReadingError() {
    }

    private void usbSendingError() {
    }

    /**
     * Called only after an accessory has been opened and the reader started.
     */
    private void hostAttached() {
        powaUsbInterface.onBound();
    }

    private void hostDetached() {
        powaUsbInterface.onUnbound();
    }
}
