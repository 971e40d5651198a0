package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

/**
 * MCU command that clears the MCU's status once the driver has brought the link up
 */
class TSeriesMCUResetStatusMsg extends PowaMsg {

	public TSeriesMCUResetStatusMsg(PowaDriverConn connection)
	{
		super(connection);

		// set parent's attributes
		data = new byte[1];
		data[0] = 3;
		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
		hasCallback = false;
	}

	@Override
	public void dataReceived(byte[] serialDataBuffer)
	{
	}
}
