package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

/**
 * MCU command that restarts the printer, as after an interrupted image or a printer error
 */
class TSeriesMCURestartPrinterMsg extends PowaMsg {

	public TSeriesMCURestartPrinterMsg(PowaDriverConn connection)
	{
		super(connection);

		// set parent's attributes
		data = new byte[1];
		data[0] = 7;
		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
		hasCallback = false;
	}

	@Override
	public void dataReceived(byte[] serialDataBuffer)
	{
	}
}
