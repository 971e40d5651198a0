package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

/**
 * Request for the rotation sensor status. The driver reports the status byte of the answer itself
 * and then hands the answer to this message.
 */
class TSeriesMCURequestRotationSensorStatusMsg extends PowaReqMsg {

	public TSeriesMCURequestRotationSensorStatusMsg(PowaDriverConn connection, Receiver receiver)
	{
		super(connection, receiver);

		// set parent's attributes
		data = new byte[1];
		data[0] = 0;
		header.setDeviceType(PowaMsgHeader.DeviceType.ROTATION_SENSOR);
	}
}
