/*
 * Base for the startup queries. Each one sends a single command byte to the scanner's controller
 * and carries the key under which its decoded reply is stored in PowaScannerInfo. Subclasses
 * decode the reply, and the scanner's receiver reads getInformationKey to place the value.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

abstract class S10RequestLoadingMsg extends PowaReqMsg {
    protected String informationKey;
    protected String separator;

    public S10RequestLoadingMsg(PowaDriverConn connection, Receiver receiver, String informationKey, byte command) {
        // Defaults the separator to empty.
        this(connection, receiver, informationKey, command, "");
    }

    public S10RequestLoadingMsg(PowaDriverConn connection, Receiver receiver, String informationKey, byte command, String separator) {
        super(connection, receiver);

        this.informationKey = informationKey;
        this.separator = separator;

        // The payload is just the command byte, with no length byte or checksum, unlike the frames
        // sent to the scanner itself.
        data = new byte[1];
        data[0] = command;
        header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_MCU);
    }

    // =============================================================================================
    // Getters methods
    // =============================================================================================

    public String getInformationKey() { return informationKey; }

}
