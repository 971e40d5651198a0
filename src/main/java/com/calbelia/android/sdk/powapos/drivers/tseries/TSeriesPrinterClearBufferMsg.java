package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

/**
 * MCU command that drops the data waiting in the printer's buffer
 */
class TSeriesPrinterClearBufferMsg extends PowaMsg {

	public TSeriesPrinterClearBufferMsg(PowaDriverConn connection)
	{
		super(connection);

		// set parent's attributes
		data = new byte[1];
		data[0] = 16;
		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
		hasCallback = false;
	}

	@Override
	public void dataReceived(byte[] serialDataBuffer)
	{
	}
}
