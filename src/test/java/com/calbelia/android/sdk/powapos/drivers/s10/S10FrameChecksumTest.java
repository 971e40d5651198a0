package com.calbelia.android.sdk.powapos.drivers.s10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;

import org.junit.Test;

import java.util.Arrays;

/**
 * The scanner's frame rule: the length byte, the body, then a big-endian checksum that the
 * scanner driver reads back with a signed high byte and compares with ByteUtils.checksum.
 */
public class S10FrameChecksumTest {

    private static boolean checksumOk(byte[] frame) {
        int length = frame[0] & 0xFF;
        int checksum = (frame[length] << 8) | (frame[length + 1] & 0xff);
        return checksum == ByteUtils.checksum(Arrays.copyOfRange(frame, 0, length));
    }

    @Test
    public void framesCarryAChecksumTheDriverAcceptsAndAChangedByteBreaksIt() {
        byte[] autoScanOn = new S10SetAutoScanMsg(null, true).data;
        byte[] autoScanOff = new S10SetAutoScanMsg(null, false).data;
        assertEquals(9, autoScanOn.length);
        // the two's complement of the body sum: 0x261 gives 0xFD9F, whose high byte is negative
        assertEquals((byte) 0xFD, autoScanOn[7]);
        assertEquals((byte) 0x9F, autoScanOn[8]);
        assertTrue(checksumOk(autoScanOn));
        assertTrue(checksumOk(autoScanOff));

        autoScanOn[6] = 0x00;
        assertFalse(checksumOk(autoScanOn));
    }
}
