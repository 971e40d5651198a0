package com.calbelia.android.sdk.powapos.core.dataobjects;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

/**
 * Identity and versions of a device
 */
public class PowaDeviceInfo {

    public PowaPOSEnums.DeviceInfoType deviceType;
    public String serialNumber;
    public String hardwareVersion;
    public String firmwareVersion;

    public PowaDeviceInfo(PowaPOSEnums.DeviceInfoType deviceType, String serialNumber, String hardwareVersion, String firmwareVersion) {
        this.deviceType = deviceType;
        this.serialNumber = serialNumber;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
    }
}
