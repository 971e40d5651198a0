/*
 * Defines the device events a point-of-sale client can react to: MCU and scanner initialization,
 * connection changes, firmware and bootloader updates, cash drawer, USB traffic, printing and
 * scanner reads. Only the two initialization handlers are abstract, so every concrete subclass
 * must implement them. Every other handler has an empty body and does nothing unless a subclass
 * overrides it, so a client overrides only the events it cares about.
 */
package com.calbelia.android.sdk.powapos.core.callbacks;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Internal callback handlers
 */
public abstract class PowaPOSCallbackBase {

    /**
     * Abstract, so a concrete subclass will not compile until it handles the scanner
     * initialization result.
     */
    public abstract void onScannerInitialized(PowaPOSEnums.InitializedResult scannerInitialized);

    public abstract void onMCUInitialized(PowaPOSEnums.InitializedResult mcuInitialized);


    public void onMCUConnectionStateChanged(PowaEnums.ConnectionState connectionState) {

    }

    public void onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult powaFirmwareHistoryResult, ArrayList<PowaFirmwareInfo> firmwareInfoList) {

    }

    public void onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult powaFirmwareAvailableResult, PowaFirmwareInfo powaFirmwareInfo) {

    }

    /**
     * The firmware image arrives as a byte array alongside its info and result, and the default
     * discards all three.
     */
    public void onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult result, PowaFirmwareInfo firmwareInfo, byte[] bytes) {

    }

    public void onMCUFirmwareUpdateStarted() {

    }

    /**
     * Progress arrives as an int percentage, and the default ignores it.
     */
    public void onMCUFirmwareUpdateProgress(int percentage) {

    }

    public void onMCUFirmwareUpdateFinished() {

    }

    public void onMCUBootloaderUpdateStarted() {

    }

    public void onMCUBootloaderUpdateProgress(int percentage) {

    }

    public void onMCUBootloaderUpdateFinished() {

    }

    /**
     * Bootloader updates have a failure handler here; firmware updates only have started, progress
     * and finished handlers.
     */
    public void onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError powaBootloaderUpdateError) {

    }

    public void onScannerConnectionStateChanged(PowaEnums.ConnectionState connectionState) {

    }

    public void onCashDrawerAttached() {

    }

    public void onCashDrawerDetached() {

    }

    public void onMCUSystemConfiguration(Map<String, String> mcuSettings) {

    }

    public void onUSBDeviceAttached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort) {

    }

    public void onUSBDeviceDetached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort) {

    }

    public void onCashDrawerStatus(PowaPOSEnums.CashDrawerStatus powaCashDrawerStatus) {

    }

    public void onRotationSensorStatus(PowaPOSEnums.RotationSensorStatus powaRotationSensorStatus) {

    }


    public void onPrintJobResult(PowaPOSEnums.PrintJobResult powaPrintJobResult) {

    }

    public void onPrinterOutOfPaper() {

    }

    public void onUSBReceivedData(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort, byte[] receivedData) {

    }

    public void onAlert(String title, String message) {

    }

    /**
     * Scanner reads have two overloads, one for text and one for raw bytes; override both if a
     * scan may arrive in either form.
     */
    public void onScannerRead(String result) {

    }

    public void onScannerRead(byte[] data) {

    }

}
