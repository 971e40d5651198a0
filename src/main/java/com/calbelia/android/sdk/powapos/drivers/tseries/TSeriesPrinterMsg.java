package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;

/**
 * Base message class for T-Series Printer Command messages
 * 
 *
 */
abstract class TSeriesPrinterMsg extends PowaMsg {
	
	public enum PrintDataType {RESET, DATA, TEXT, IMAGE, SET_FORMAT, SET_FONT, SET_CODE_PAGE, SET_PRINTER_SETTINGS};
	
	// Callback interface for when data has been sent/printed
	public interface PrintEvent
	{
		void onEnded();
	}
	
	PrintDataType printDataType;
	public int waitTime = 0;
	public boolean isLastMessage = true;
	
    protected PrintEvent printEvent;
	
	/**
	 * Constructor for Printer Command message class
	 * 
	 * @param connection Driver connection interface
	 * @param pPrintEvent Event to be updated if data has been approved
	 */
	public TSeriesPrinterMsg(PowaDriverConn connection, PrintEvent pPrintEvent)
	{
		super(connection);
		
		printEvent = pPrintEvent;
		waitTime = 0;
	}
	
	public int getWaitTime()
	{
		return waitTime;
	}
	
	public void setWaitTime(int time)
	{
		waitTime = time;
	}
	
	/**
	 * Callback that is triggered when data is received from the hardware
	*/
	@Override
	public void dataReceived(byte[] serialDataBuffer)
	{
		// notify callback that data in this message has been sent and processed (printed)
		printEvent.onEnded();
	}
}
