package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

/**
 * Class for T-Series MCU Reset message
 * 
 *
 */
class TSeriesMCURequestResetMsg extends PowaReqMsg {

	/**
	 * Constructor for MCU Reset message
	 * 
	 * @param connection Driver connection interface
	 * @param receiver Receiver that wants to receive the data returned by this message
	 */
	public TSeriesMCURequestResetMsg(PowaDriverConn connection, Receiver receiver)
	{
		super(connection, receiver);
		
		// set parent's attributes
		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
		data = new byte[1];
		data[0] = 6;
		hasSequence = true;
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
			notify(allData, getDataConverted(allData, ""));
		}
		catch (Exception ex)
		{
			
		}
	}	
}
