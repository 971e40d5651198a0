package com.calbelia.android.sdk.powapos.core.abstracts;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

/**
 * USB and COM ports of the MCU; data they receive arrives through onUSBReceivedData
 */
public interface PowaUSB extends PowaPeripheral {

    /**
     * Writes data to a port
     * @param port the port
     * @param data the data to write
     */
    void writeUSBData(PowaPOSEnums.PowaUSBCOMPort port, byte[] data);
}
