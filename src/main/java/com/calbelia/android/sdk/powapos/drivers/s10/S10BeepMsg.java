/*
 * Builds a checksummed frame asking the scanner to sound the given beep value, and ignores any
 * reply.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class S10BeepMsg extends PowaMsg {

    public S10BeepMsg(PowaDriverConn connection, PowaPOSEnums.PowaScannerBeep beep) {
        super(connection);

        // Byte 0 holds the frame length without the checksum (5 here), bytes 1 to 3 are fixed, and
        // byte 4 carries the beep value. A two-byte checksum of those 5 bytes is then appended
        // high byte first, giving 7 bytes.
        data = new byte[5];
        data[1] = (byte) 0xE6;
        data[2] = 0x04;
        data[3] = 0x00;
        data[4] = (byte) beep.getValue();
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
