/*
 * Builds the single zero byte the scanner receives right after the socket binds, before the
 * startup queries, with no length byte or checksum; any reply is ignored.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class S10WakeUpMsg extends PowaMsg {

    public S10WakeUpMsg(PowaDriverConn connection) {
        super(connection);

        data = new byte[1];
        data[0] = 0x00;

        header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_SSI);
    }

    @Override
    public void dataReceived(byte[] data) {}

}
