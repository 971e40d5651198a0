package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

/**
 * Class for T-Series Printer Text message
 * 
 *
 */
public class TSeriesPrinterTextMsg extends TSeriesPrinterMsg {

	/**
	 * Constructor for T-Series Printer Text message
	 * 
	 * @param connection Driver connection interface
	 * @param pPrintEvent Event to be updated if data has been approved
	 * @param text Text string to be printed
	 * @param wait Time to wait in milliseconds
	 */
	public TSeriesPrinterTextMsg(PowaDriverConn connection, PrintEvent pPrintEvent, String text, int wait)
	{
		super(connection, pPrintEvent);
		
		// create text data array as bytes
		try 
		{
			byte[] textDataBytes = text.getBytes();
			data = new byte[0];
			data = ArrayUtils.concatAll(data, textDataBytes, new byte[] { });
		} 
		catch (Exception e) 
		{
			// create empty data array
			data = new byte[0];
		}
		
		// set parent's attributes
		header.setDeviceType(PowaMsgHeader.DeviceType.PRINTER);
		hasSequence = true;
		setDelay(wait);
	}
}
