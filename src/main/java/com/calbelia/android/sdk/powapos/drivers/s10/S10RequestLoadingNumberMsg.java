/*
 * Decodes a startup reply as an integer and passes both the payload and that integer to the
 * receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

class S10RequestLoadingNumberMsg extends S10RequestLoadingMsg {

    public S10RequestLoadingNumberMsg(PowaDriverConn connection, Receiver receiver, String informationKey, byte command) {
        super(connection, receiver, informationKey, command, "");
    }

    @Override
    public void dataReceived(byte[] receivedData) {
        try {
            byte[] onlyData = getOnlyData(receivedData);

            int number = 0;
            // An empty payload yields 0, and a single byte is taken as a signed value.
            if (onlyData.length == 1) {
                number = Integer.valueOf(onlyData[0]);
            }
            if (onlyData.length >= 2) {
                // Two or more bytes are read little-endian from the first two, so 0x2C, 0x01 gives
                // 300.
                number = (((onlyData[1]) << 8) | (onlyData[0] & 0xff));
            }

            // Notify receiver
            notify(onlyData, number);

        } catch (Exception e) {}
    }

}
