package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

/**
 * Raw data for one device behind the MCU (cash drawer, USB or COM port). Nothing is awaited back.
 */
class TSeriesDataMsg extends PowaMsg {

	/**
	 * @param connection Driver connection interface
	 * @param deviceType Device the data is for
	 * @param pData Data bytes to be sent
	 */
	public TSeriesDataMsg(PowaDriverConn connection, PowaMsgHeader.DeviceType deviceType, byte[] pData)
	{
		super(connection);

		data = pData;
		header.setDeviceType(deviceType);
		hasSequence = true;
		hasCallback = false;
	}

	@Override
	public void dataReceived(byte[] serialDataBuffer)
	{
	}
}
