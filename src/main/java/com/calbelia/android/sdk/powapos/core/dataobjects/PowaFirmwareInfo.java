package com.calbelia.android.sdk.powapos.core.dataobjects;

/**
 * A firmware version offered by the firmware server, with its release notes
 */
public class PowaFirmwareInfo {

    public String version;
    public String versionInfo;

    public PowaFirmwareInfo(String version, String versionInfo) {
        this.version = version;
        this.versionInfo = versionInfo;
    }
}
