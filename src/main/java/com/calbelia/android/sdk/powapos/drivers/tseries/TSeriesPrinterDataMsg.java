package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

/**
 * Class for T-Series Printer Data message
 * 
 *
 */
class TSeriesPrinterDataMsg extends TSeriesPrinterMsg {

	/**
	 * Constructor for T-Series Printer Data message
	 * Used to send data bytes to the printer
	 * 
	 * @param connection Driver connection interface
	 * @param pPrintEvent Event to be updated if data has been sent
	 * @param pData Data bytes to be sent
	 * @param wait Time to wait in milliseconds
	 */
	public TSeriesPrinterDataMsg(PowaDriverConn connection, PrintEvent pPrintEvent, byte[] pData, int wait)
	{
		super(connection, pPrintEvent);
		
		// create new data array
		data = new byte[0];
		data = ArrayUtils.concatAll(data, pData, new byte[] { }); 
		
		// set parent's attributes
		header.setDeviceType(PowaMsgHeader.DeviceType.PRINTER);
		hasSequence = true;
		setDelay(wait);
	}
	
	/**
	 * Constructor for T-Series Printer Data message
	 * Used to send data bytes to the printer
	 * Default wait time of 0ms
	 * 
	 * @param connection Driver connection interface
	 * @param pPrintEvent Event to be updated if data has been sent
	 * @param pData Data bytes to be sent
	 */
	public TSeriesPrinterDataMsg(PowaDriverConn connection, PrintEvent pPrintEvent, byte[] pData)
	{
		this(connection, pPrintEvent, pData, 0);// default wait of 0ms
	}
}
