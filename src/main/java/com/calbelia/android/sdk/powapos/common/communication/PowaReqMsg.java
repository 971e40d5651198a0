/*
 * Request message whose reply goes to a Receiver callback: onReceive stops the timeout, then
 * dataReceived strips the header and passes the payload bytes, with the same bytes as a string, to
 * notify, which calls the receiver if one was given.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

public abstract class PowaReqMsg extends PowaMsg{
    static private String TAG = "PowaReqMsg";

    public interface Receiver {
        public void onReceive(PowaReqMsg msg, byte[] byteData, Object data);
    }//Interface

    protected Receiver receiver;

    public PowaReqMsg(PowaDriverConn driver, Receiver rcv) {
        super(driver);
        //Callback works
        hasCallback = true;
        receiver = rcv;
    }

    @Override
    public void onReceive(byte[] msg) {
        stopTimeout();
        dataReceived(msg);
    }

    @Override
    public void dataReceived(byte[] msg) {
        try {
            PowaMsgHeader msgHeader = new PowaMsgHeader(msg);
            //Strip the header, keep only the payload
            byte[] rspData = getOnlyData(msg);
            notify(rspData, getDataConverted(rspData, ""));//Hand off to the receiver
        } catch (Exception e) {
            // An exception while handling the reply ends it here, so the receiver is not called
            // for this reply.
            return;
        }
    }

    public void notify(byte[] raw, Object msg) {

        if (receiver != null) {
            receiver.onReceive(this, raw, msg);
        }
    }

    public String getDataConverted(byte[] srcHexBytes, String infix){
        StringBuilder strBuilder = new StringBuilder();
        for(int i=0; i < srcHexBytes.length; i++){
            // Each byte becomes one char by cast, and the infix goes only between chars; for
            // example {0x41, 0x42} with infix "," gives "A,B".
            strBuilder.append((char)srcHexBytes[i]);
            if( i < (srcHexBytes.length-1) ){
                strBuilder.append(infix);
            }
        }
        return strBuilder.toString();
    }
}
