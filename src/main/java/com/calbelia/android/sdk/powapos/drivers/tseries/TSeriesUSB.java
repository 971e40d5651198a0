package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

/**
 * The USB and COM ports of the MCU: data for a port goes in a message to the port's device type,
 * and data from a port arrives the same way.
 */
class TSeriesUSB {

    private PowaDriverConn connection;
    private Context context;

    public TSeriesUSB(PowaDriverConn connection, Context context) {
        this.connection = connection;
        this.context = context;
    }

    /**
     * @param deviceType device type byte of a message header
     * @return true when the device type is one of the ports
     */
    public boolean isUSB(byte deviceType) {
        return PowaPOSEnums.PowaUSBCOMPort.valueOf(deviceType) != null;
    }

    public void writeUSBData(PowaPOSEnums.PowaUSBCOMPort port, byte[] data) {
        new TSeriesDataMsg(connection, PowaMsgHeader.DeviceType.getValueOf(port.getValue()), data).send();
    }

    /**
     * Reports the data of a message from a port
     *
     * @param data the whole message, header included
     */
    public void onReceive(byte[] data) {
        PowaPOSEnums.PowaUSBCOMPort port = PowaPOSEnums.PowaUSBCOMPort.valueOf(data[2]);
        PowaPOSCallbackIntMgr.getInstance().onUSBReceivedData(port, PowaMsg.getOnlyData(data));
    }
}
