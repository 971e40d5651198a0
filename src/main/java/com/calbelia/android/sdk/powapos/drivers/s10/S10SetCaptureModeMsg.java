/*
 * Builds a checksummed frame that sets the scanner's capture mode from the enum's value, and
 * ignores any reply.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

class S10SetCaptureModeMsg extends PowaMsg {

    public S10SetCaptureModeMsg(PowaDriverConn connection, PowaPOSEnums.PowaScannerCaptureMode mode) {
        super(connection);

        // Byte 0 is the length (5), bytes 1 to 3 are fixed and byte 4 is the mode value. The
        // checksum of these 5 bytes is appended high byte first, giving 7 bytes.
        data = new byte[5];
        data[1] = (byte) 0xF7;
        data[2] = 0x04;
        data[3] = 0x00;
        data[4] = (byte) mode.getValue();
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
