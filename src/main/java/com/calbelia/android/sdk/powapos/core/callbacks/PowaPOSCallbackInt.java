package com.calbelia.android.sdk.powapos.core.callbacks;

import com.calbelia.android.sdk.powapos.common.base.PowaCallbackInt;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * A listener of PowaPOSCallbackIntMgr: the POS events it dispatches
 */
public interface PowaPOSCallbackInt extends PowaCallbackInt {

    void onAlert(String title, String message);

    void onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult powaFirmwareHistoryResult, ArrayList<PowaFirmwareInfo> firmwareInfoList);

    void onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult powaFirmwareAvailableResult, PowaFirmwareInfo firmwareInfo);

    void onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult result, PowaFirmwareInfo info, byte[] bytes);

    void onCashDrawerStatus(PowaPOSEnums.CashDrawerStatus status);

    void onRotationSensorStatus(PowaPOSEnums.RotationSensorStatus status);

    void onScannerRead(byte[] data);

    void onScannerRead(String result);

    void onMCUSystemConfiguration(Map<String, String> mcuSettings);

    void onCashDrawerAttached();

    void onCashDrawerDetached();

    void onUSBDeviceAttached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort);

    void onUSBDeviceDetached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort);

    void onPrintJobResult(PowaPOSEnums.PrintJobResult result);

    void onPrinterOutOfPaper();

    void onMCUInitialized(PowaPOSEnums.InitializedResult mcuInitialized);

    void onMCUConnectionStateChanged(PowaEnums.ConnectionState connectionState);

    void onScannerConnectionStateChanged(PowaEnums.ConnectionState connectionState);

    void onMCUFirmwareUpdateStarted();

    void onMCUFirmwareUpdateProgress(int percentage);

    void onMCUFirmwareUpdateFinished();

    void onMCUBootloaderUpdateStarted();

    void onMCUBootloaderUpdateProgress(int percentage);

    void onMCUBootloaderUpdateFinished();

    void onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError powaBootloaderUpdateError);

    void onScannerInitialized(PowaPOSEnums.InitializedResult scannerInitialized);

    void onUSBReceivedData(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort, byte[] receivedData);
}
