package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.HashMap;
import java.util.Map;

class TSeriesMCURequestSystemConfigurationMsg extends PowaReqMsg {

	/**
	 * Constructor for MCU Request System Configuration message
	 * 
	 * @param connection Driver connection interface
	 * @param receiver Receiver that wants to receive the data returned by this message
	 */
	public TSeriesMCURequestSystemConfigurationMsg(PowaDriverConn connection, Receiver receiver)
	{
		super(connection, receiver);
		
		// set parent's attributes
		data = new byte[1];
		data[0] = 5;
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
			if(serialDataBuffer.length < 11) {return;}// need to receive all 7 bytes
			
			byte[] allData = getOnlyData(serialDataBuffer);//separate only valid data
			Map<String, String> configVal = new HashMap<String, String>();
			configVal.put("", String.valueOf(allData[0] == 1));
			configVal.put("Printer", String.valueOf(allData[1] == 1));
			configVal.put("Cash Drawer", String.valueOf(allData[2] == 1));
			configVal.put("Rotation Sensor", PowaPOSEnums.RotationSensorStatus.valueOf(allData[3]).toString());
			configVal.put("USB Internal", String.valueOf(allData[4] == 1));
			configVal.put("USB External 1", String.valueOf(allData[6] == 1));
			configVal.put("USB External 2", String.valueOf(allData[5] == 1));
			
			PowaPOSCallbackIntMgr.getInstance().onMCUSystemConfiguration(configVal);
			
			notify(allData, getDataConverted(allData, ""));// notify subscribers
		}
		catch (Exception ex)
		{
			
		}
	}
}
