package com.calbelia.android.sdk.powapos.common.communication;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

/**
 * Acknowledge Message Class, used to create an acknowledge message to the MCU
 */
public class PowaAckMsg extends PowaMsg {

    /** Tag used for logging */
    private static String TAG = "PowaAckMsg";

    /**
     * Constructor with all the common settings for this kind of message
     * @param conn PowaDriverConn, connection handler to the Powa Cable
     * @param deviceType PowaMsgHeader, the type of device for this message.
     */
    public PowaAckMsg(PowaDriverConn conn, PowaMsgHeader.DeviceType deviceType) {
        super(conn);
        // An acknowledgement expects no reply. Without a callback, sendChunk resets the message
        // right after its single chunk is sent.
        this.hasCallback = false;
        this.header.setDeviceType(deviceType);
        this.header.setMessageType(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT);
    }

    /**
     * Both are empty because nothing is expected back for an acknowledgement.
     */
    @Override
    public void dataReceived(byte[] data) {}

    @Override
    public void onReceive(byte[] data) {}
}
