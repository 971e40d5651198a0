/*
 * Builds a checksummed frame that turns the scanner's auto scan on or off, and ignores any reply.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;

class S10SetAutoScanMsg extends PowaMsg {

    public S10SetAutoScanMsg(PowaDriverConn connection, boolean enable) {
        super(connection);

        // The final byte is 0x07 when enabling and 0x00 when disabling. The 7 bytes plus a
        // two-byte checksum, high byte first, give a 9-byte frame.
        data = new byte[7];
        data[1] = (byte) 0xC6;
        data[2] = 0x04;
        data[3] = 0x00;
        data[4] = (byte) 0xFF;
        data[5] = (byte) 0x8A;
        data[6] = (byte) (enable ? 0x07 : 0x00);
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
