package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

/**
 * Class for T-Series MCU Request Serial Number message
 * 
 *
 */
class TSeriesMCURequestSerialNumberMsg extends PowaReqMsg {
	
	/**
	 * Constructor for T-Series MCU Request Serial Number message
	 * 
	 * @param connection Driver connection interface
	 * @param receiver Receiver that wants to receive the data returned by this message
	 */
	public TSeriesMCURequestSerialNumberMsg(PowaDriverConn connection, Receiver receiver)
	{
		super(connection, receiver);

		// set parent's attributes
		data = new byte[1];
		data[0] = 2;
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
			// parse message header from serial buffer
			new PowaMsgHeader(serialDataBuffer);
			
			// separate data from serial buffer
			byte[] allData = getOnlyData(serialDataBuffer);
			
			// notify subscribers
			notify(allData, getDataConverted(allData, ""));
		}
		catch (Exception ex)
		{
			
		}
	}
}
