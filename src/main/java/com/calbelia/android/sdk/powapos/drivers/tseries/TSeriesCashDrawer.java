package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaCashDrawer;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

/**
 * The TSeries cash drawer driver. Commands go to the cash drawer device of the MCU as one byte;
 * the MCU answers a status request with a data message whose first byte is the status.
 */
class TSeriesCashDrawer implements PowaCashDrawer {

    /** Command byte that opens the drawer */
    static final byte OPEN = 0x01;

    /** Command byte that asks for the drawer status */
    static final byte STATUS = 0x02;

    private PowaDriverConn connection;
    private Context context;
    private PowaReqMsg.Receiver receiver;
    private PowaMsg currentMessage;

    public TSeriesCashDrawer(PowaDriverConn connection, Context context, PowaReqMsg.Receiver receiver) {
        this.connection = connection;
        this.context = context;
        this.receiver = receiver;
    }

    @Override
    public void openCashDrawer() {
        send(OPEN);
    }

    @Override
    public void requestCashDrawerStatus() {
        send(STATUS);
    }

    private void send(byte command) {
        currentMessage = new TSeriesDataMsg(connection, PowaMsgHeader.DeviceType.CASH_DRAWER, new byte[]{command});
        currentMessage.send();
    }

    /**
     * Function called when a cash drawer message arrives: a status is reported, acknowledgements
     * are dropped.
     *
     * @param data the whole message, header included
     */
    public void onReceive(byte[] data) {
        PowaMsgHeader header = new PowaMsgHeader(data);
        byte[] onlyData = PowaMsg.getOnlyData(data);
        if (PowaMsgHeader.MessageType.DATA.equals(header.getMessageType()) && onlyData.length > 0) {
            PowaPOSEnums.CashDrawerStatus status = PowaPOSEnums.CashDrawerStatus.valueOf(onlyData[0]);
            if (status != null) {
                PowaPOSCallbackIntMgr.getInstance().onCashDrawerStatus(status);
            }
        }
    }

    public void dispose() {
        if (currentMessage != null) {
            currentMessage.reset();
            currentMessage = null;
        }
    }
}
