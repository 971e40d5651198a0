package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

/**
 * Base message class for MCU Request Firmware Version message
 * 
 *
 */
class TSeriesMCURequestFirmwareVersionMsg extends PowaReqMsg {

	/**
	 * Constructor for MCU Request Firmware Version message
	 * 
	 * @param connection Driver connection interface
	 * @param receiver Receiver that wants to receive the data returned by this message
	 */
	public TSeriesMCURequestFirmwareVersionMsg(PowaDriverConn connection, Receiver receiver)
	{
		super(connection, receiver);
		
		// set parent's attributes
		data = new byte[1];
		data[0] = 0;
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
			if (serialDataBuffer.length <= 5)
			{
				return;
			}
			
			// parse message header from serial buffer
			new PowaMsgHeader(serialDataBuffer);
			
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
