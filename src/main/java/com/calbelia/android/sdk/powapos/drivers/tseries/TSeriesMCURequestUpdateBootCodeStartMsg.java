package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

/**
 * Class for MCU Update Bootloader Start message
 * 
 *
 */
class TSeriesMCURequestUpdateBootCodeStartMsg extends PowaReqMsg {

	/**
	 * Constructor for MCU Update Bootloader Start message
	 * 
	 * @param connection Driver connection interface
	 * @param pAPPSHAValue Application firmware SHA value
	 * @param receiver Receiver that wants to receive the data returned by this message
	 */
	public TSeriesMCURequestUpdateBootCodeStartMsg(PowaDriverConn connection, byte[] pAPPSHAValue, Receiver receiver)
	{
		super(connection, receiver);
		
		// set parent's attributes
		data = new byte[33];
		data[0] = (byte) 0xF8;
		
		int offset = 1;
		// Include APPSHA Value
		for(int index = 0; index < 32; index++)
		{
			data[offset] = pAPPSHAValue[index];
			offset++;
		}
		
		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
		hasSequence = true;
		timeout = 60000;// 60seconds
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
			notify(allData, getDataConverted(allData, "."));
		}
		catch (Exception ex)
		{
			
		}
	}
}
