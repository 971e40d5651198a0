package com.calbelia.android.sdk.powapos.core.abstracts;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaDeviceInfo;

import java.util.List;

/**
 * The MCU: its information, state, firmware and sensors
 */
public interface PowaMCU extends PowaPeripheral {

    List<PowaDeviceInfo> getMCUInformation();

    PowaEnums.ConnectionState getConnectionState();

    /** Restarts the MCU */
    void restart();

    void requestMCUSystemConfiguration();

    void requestMCURotationSensorStatus();

    void requestMCUFirmwareHistory(String url);

    void requestMCUFirmwareHistory(String url, String user, String password);

    void checkMCUAvailableFirmware(String url);

    void checkMCUAvailableFirmware(String url, String user, String password);

    void downloadMCUFirmware(String url);

    void downloadMCUFirmware(String url, String version);

    void downloadMCUFirmware(String url, String user, String password);

    void downloadMCUFirmware(String url, String user, String password, String version);

    boolean isFirmwareDownloadNeeded();

    void updateMCUFirmware(byte[] data);

    void updateMCUBootloader(byte[] data);
}
