package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

/**
 * MCU command that sets the MCU's message sequences back to 0. The MCU does not answer it,
 * so no timeout runs for it.
 */
class TSeriesMCUResetSequenceMsg extends PowaMsg {

	public TSeriesMCUResetSequenceMsg(PowaDriverConn connection)
	{
		super(connection);

		// set parent's attributes
		data = new byte[1];
		data[0] = 4;
		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
		hasCallback = false;
	}

	@Override
	public void dataReceived(byte[] serialDataBuffer)
	{
	}
}
