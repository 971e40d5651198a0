package com.calbelia.android.sdk.powapos.core.dataobjects;

import java.lang.reflect.Field;

public class PowaScannerInfo {
	public String				bluetoothName;
	public String				firmwareVersion;
	public String				hardwareVersion;
	public String				manufacturingDate;
	public String				modelNumber;
	public String				serialNumber;
	public String				friendlyName;
	public String				macAddress;
	public Integer				lowBatteryThreshold;
	public Integer				fullChargeThreshold;
	public Integer				cutOffThreshold;
	public Integer				autoSleepTime;

	// Sets the field with the given name; unknown names or wrong value types are ignored
	public void setField(String key, Object value) {
		try {
			// Only fields declared on this class are found, matched by exact, case-sensitive Java
			// name. For example "serialNumber" sets a value, while "serial_number" does nothing.
			Field field = PowaScannerInfo.class.getDeclaredField(key);
			field.set(this, value);
		}
		catch (Exception ex) {
		}
	}
}
