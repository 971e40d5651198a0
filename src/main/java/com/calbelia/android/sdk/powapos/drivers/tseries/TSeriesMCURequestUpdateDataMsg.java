package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.ArrayList;

/**
 * Class for MCU Update Data message
 * 
 *
 */
class TSeriesMCURequestUpdateDataMsg extends PowaReqMsg {
	
	public boolean isUpdatingBoot = false;
	
	/**
	 * Constructor for MCU Update Data message
	 * 
	 * @param connection Driver connection interface
	 * @param receiver Receiver that wants to receive the data returned by this message
	 * @param pData Data to be sent 
	 */
	public TSeriesMCURequestUpdateDataMsg(PowaDriverConn connection, Receiver receiver, byte[] pData)
	{
		super(connection, receiver);
		
		// set parent's attributes
		data = pData;
		hasSequence = true;
		timeout = 60000;// 60seconds
	}
		
	public float getUpdatePercent()
	{
		if(dataChunks != null)
		{
			if(dataChunks.size() > 0)
			{
				return ((float)currentChunk / (float)dataChunks.size()) * 100;
			}
		}
		return 0;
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
	
	@Override
	public void startTimeout()
	{
	}
	
	@Override
	public void sendData(byte[] pData)
	{
		// set message sending flag
		isSending = true;
		
		// set chunk attributes
		// override chunk size for T-Series at 200 bytes per chunk
		this.currentChunk = 0;
		this.totalChunk = 200;		
		int chunkSize = this.totalChunk;
		int dataLen = pData.length;

		// create data chunks
		dataChunks = new ArrayList<byte[]>();
		
		if(dataLen == 0)
		{
			byte[] chunk = new byte[5];
			
			dataChunks.add(chunk);
			sendChunk();
		}
		else
		{
		    for(int index = 0; index < dataLen - chunkSize + 1; index += chunkSize)
		    {
		        // create temp array within chunksize scope
		        byte[] chunk = copyOfRange(pData, index, index + chunkSize);
		        dataChunks.add(chunk);
		    }
			
		    // add remaining bytes as last chunk
			if(dataLen % chunkSize != 0)
			{
				byte[] chunk = copyOfRange(pData, dataLen - dataLen % chunkSize, dataLen);
		        dataChunks.add(chunk);
			}
			
			sendChunk();
		}
	}
	
	@Override
	public byte[] copyOfRange(byte[] dataBytes, int offset, int len)
	{
		byte[] header = new byte[5];
        header = new byte[len - offset + header.length + 1];// 1 byte for flag at 5 position
        int index = 5;
        // set special code for commands
        header[index] = (byte) 0xF3;
        
        for(int i = offset; i < len; i++)
        {
        	index++;
        	header[index] = dataBytes[i];
        }
        
        return header;
	}
	
	@Override
	public void onReceive(byte[] pData)
	{
		try 
		{
			stopTimeout();
			
			// increase message sequence
			PowaMsgHeader.incSequenceIn(header.getDeviceType());
			
			// check if current chunk is last chunk
			if(!isLast)
			{
				sendChunk();// send next chunk
			}
			else
			{					
				reset();// reset this message
				dataReceived(pData);// trigger dataReceived callback
			}
			
			if(isUpdatingBoot == false) {
				PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateProgress((int)getUpdatePercent());
			} else {
				PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateProgress((int)getUpdatePercent());
			}
			
		} catch (Exception e) {
			reset();// reset this message
		}
	}
}
