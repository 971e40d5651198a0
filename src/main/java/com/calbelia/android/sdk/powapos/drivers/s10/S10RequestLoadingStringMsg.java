/*
 * Decodes a startup reply as a value converted with the configured separator and passes it to the
 * receiver. Exceptions are swallowed, so a failed parse reports nothing.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

class S10RequestLoadingStringMsg extends S10RequestLoadingMsg {

    public S10RequestLoadingStringMsg(PowaDriverConn connection, Receiver receiver, String informationKey, byte command, String separator) {
        super(connection, receiver, informationKey, command, separator);
    }

    @Override
    public void dataReceived(byte[] receivedData) {
        try {
            byte[] onlyData = getOnlyData(receivedData);

            // Notify receiver
            notify(onlyData, getDataConverted(onlyData, separator));

        } catch (Exception e) {}
    }

}
