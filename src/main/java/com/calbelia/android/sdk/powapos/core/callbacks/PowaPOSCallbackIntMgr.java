/*
 * Sends point-of-sale hardware events from one shared object to every listener in the inherited
 * listeners collection. Callers obtain the single instance through getInstance and then call an
 * event method. Each event method walks the listeners in iteration order and calls the same-named
 * method on each one with the arguments unchanged. Nothing here filters, transforms or records an
 * event. Delivery is synchronous on the caller's thread. An exception from one listener ends the
 * loop, so later listeners miss that event and the exception reaches the caller.
 */
package com.calbelia.android.sdk.powapos.core.callbacks;

import com.calbelia.android.sdk.powapos.common.base.PowaCallbackIntMgr;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Dispatches POS events to all registered listeners
 */
public final class PowaPOSCallbackIntMgr extends PowaCallbackIntMgr<PowaPOSCallbackInt> {
    /**
     * Holds the single instance; it is null until the first getInstance call, and nothing in this
     * class clears it.
     */
    private static PowaPOSCallbackIntMgr instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private PowaPOSCallbackIntMgr() {
        super();
        // Runs reset once, when the singleton is first built; later getInstance calls return the
        // existing object without running it again.
        reset();
    }

    /**
     * Creates the manager on the first call and returns that same object on every later call, so
     * all callers share one listener set.
     */
    public static PowaPOSCallbackIntMgr getInstance() {
        if (instance == null) {
            instance = new PowaPOSCallbackIntMgr();
        }
        return instance;
    }


    public void onAlert(String title, String message) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onAlert(title, message);
        }
    }

    /**
     * Every listener gets the same list object, so a change one listener makes to the list is
     * visible to the listeners called after it.
     */
    public void onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult powaFirmwareHistoryResult, ArrayList<PowaFirmwareInfo> firmwareInfoList){
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUFirmwareHistoryResult(powaFirmwareHistoryResult, firmwareInfoList);
        }
    }
    public void onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult powaFirmwareAvailableResult, PowaFirmwareInfo firmwareInfo){
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUAvailableFirmwareResult(powaFirmwareAvailableResult, firmwareInfo);
        }
    }
    /**
     * The downloaded firmware bytes go out as one array shared by all listeners; this method gives
     * no listener its own copy.
     */
    public void onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult result, PowaFirmwareInfo info, byte[] bytes){
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUFirmwareDownloaded(result, info, bytes);
        }
    }

    public void onCashDrawerStatus(PowaPOSEnums.CashDrawerStatus status) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onCashDrawerStatus(status);
        }
    }

    public void onRotationSensorStatus(PowaPOSEnums.RotationSensorStatus status) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onRotationSensorStatus(status);
        }
    }


    /**
     * This raw-byte scan event is separate from the String overload below, and this class never
     * converts one into the other, so listeners get only the form the caller fires.
     */
    public void onScannerRead(byte[] data) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onScannerRead(data);
        }
    }

    public void onScannerRead(String result) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onScannerRead(result);
        }
    }

    /**
     * The settings map is handed over by reference, the same way as the firmware list.
     */
    public void onMCUSystemConfiguration(Map<String, String> mcuSettings) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUSystemConfiguration(mcuSettings);
        }
    }

    /**
     * Attach and detach are separate events with no arguments, and no attached flag is kept here.
     */
    public void onCashDrawerAttached() {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onCashDrawerAttached();
        }
    }

    public void onCashDrawerDetached() {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onCashDrawerDetached();
        }
    }

    public void onUSBDeviceAttached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onUSBDeviceAttached(powaUSBCOMPort);
        }
    }

    public void onUSBDeviceDetached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onUSBDeviceDetached(powaUSBCOMPort);
        }
    }


    /**
     * Out of paper is reported through its own method below, separate from this result.
     */
    public void onPrintJobResult(PowaPOSEnums.PrintJobResult result) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onPrintJobResult(result);
        }
    }

    public void onPrinterOutOfPaper() {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onPrinterOutOfPaper();
        }
    }

    public void onMCUInitialized(PowaPOSEnums.InitializedResult mcuInitialized) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUInitialized(mcuInitialized);
        }
    }

    public void onMCUConnectionStateChanged(PowaEnums.ConnectionState connectionState) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUConnectionStateChanged(connectionState);
        }
    }

    public void onScannerConnectionStateChanged(PowaEnums.ConnectionState connectionState) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onScannerConnectionStateChanged(connectionState);
        }
    }


    public void onMCUFirmwareUpdateStarted() {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUFirmwareUpdateStarted();
        }
    }

    /**
     * The percentage is forwarded as given, with no range check.
     */
    public void onMCUFirmwareUpdateProgress(int percentage) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUFirmwareUpdateProgress(percentage);
        }
    }

    public void onMCUFirmwareUpdateFinished() {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUFirmwareUpdateFinished();
        }
    }

    public void onMCUBootloaderUpdateStarted() {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUBootloaderUpdateStarted();
        }
    }

    public void onMCUBootloaderUpdateProgress(int percentage) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUBootloaderUpdateProgress(percentage);
        }
    }

    public void onMCUBootloaderUpdateFinished() {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUBootloaderUpdateFinished();
        }
    }

    /**
     * The error is passed on as is, and this class does not end or reset any update sequence when
     * it fires.
     */
    public void onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError powaBootloaderUpdateError) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onMCUBootloaderUpdateFailed(powaBootloaderUpdateError);
        }
    }

    public void onScannerInitialized(PowaPOSEnums.InitializedResult scannerInitialized) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onScannerInitialized(scannerInitialized);
        }
    }

    /**
     * The port identifies which USB connection the bytes came from, and like other payloads the
     * array is shared by all listeners.
     */
    public void onUSBReceivedData(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort, byte[] receivedData) {
        for (PowaPOSCallbackInt powaPOSCallbackInt : listeners) {
            powaPOSCallbackInt.onUSBReceivedData(powaUSBCOMPort, receivedData);
        }
    }

}
