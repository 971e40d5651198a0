/*
 * Builds a fixed, checksummed request frame of the same layout as the other scanner commands, and
 * ignores any reply.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;

class S10GetAutoScanStateMsg extends PowaMsg {

    public S10GetAutoScanStateMsg(PowaDriverConn connection) {
        super(connection);

        // Every byte of this frame is constant, so the frame is identical on every send. The 5
        // bytes plus a two-byte checksum, high byte first, give 7 bytes.
        data = new byte[5];
        data[1] = (byte) 0xC7;
        data[2] = 0x04;
        data[3] = 0x00;
        data[4] = (byte) 0x8A;
        data[0] = (byte) data.length;

        int checksum = ByteUtils.checksum(data);
        byte[] checksumBytes = new byte[2];
        checksumBytes[0] = (byte) (checksum >> 8);
        checksumBytes[1] = (byte) checksum;

        data = ArrayUtils.concatAll(data, checksumBytes);
        header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_SSI);
    }

    @Override
    public void dataReceived(byte[] data) {}

}
