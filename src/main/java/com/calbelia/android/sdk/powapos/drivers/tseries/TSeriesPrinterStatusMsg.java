/*
 * Builds a two-byte MCU message that sends a printer status byte after command byte 15, with no
 * callback and empty receive handlers, so any reply bytes are dropped.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

class TSeriesPrinterStatusMsg extends PowaMsg {

	public TSeriesPrinterStatusMsg(PowaDriverConn connection, byte printerStatus)
	{
		super(connection);
		
		// set parent's attributes
		data = new byte[2];
		data[0] = 15;
		data[1] = printerStatus;
		header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
		hasCallback = false;
	}

	/**
	 * Callback that is triggered when data is received from the hardware
	*/
	@Override
	public void dataReceived(byte[] serialDataBuffer) 
	{
		
	}

	/**
	 * Left empty on purpose, so any reply bytes that arrive are dropped here.
	 */
	@Override
	public void onReceive(byte[] rcvBytes) 
	{	
		
	}
}
