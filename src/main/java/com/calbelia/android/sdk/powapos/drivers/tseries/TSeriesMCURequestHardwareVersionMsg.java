package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

/**
 * Base message class for T-Series MCU Request Hardware Version message
 * 
 *
 */
class TSeriesMCURequestHardwareVersionMsg extends PowaReqMsg {

	/**
	 * Constructor for MCU Request Hardware Version message
	 * 
	 * @param connection Driver connection interface
	 * @param receiver Receiver that wants to receive the data returned by this message
	 */
	public TSeriesMCURequestHardwareVersionMsg(PowaDriverConn connection, Receiver receiver)
	{
		super(connection, receiver);

		// set parent's attributes
		data = new byte[1];
		data[0] = 1;
		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
	}

	/**
	 * Callback that should be triggered
	 * when data is received regarding this message
	 */
	@Override
	public void dataReceived(byte[] serialDataBuffer)
	{
		try
		{
			// separate data from serial buffer
			byte[] allData = getOnlyData(serialDataBuffer);

			// notify subscribers
			notify(allData, getDataConverted(allData, "."));
		}
		catch (Exception ex)
		{

		}
	}
}
