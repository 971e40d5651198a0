package com.calbelia.android.sdk.powapos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calbelia.android.sdk.powapos.common.base.PowaDriver;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaCashDrawer;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPeripheral;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPrinter;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaScanner;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallback;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackInt;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The PowaPOS SDK: holds the peripherals it is given, connects each driver as it is added and
 * passes the drivers' events to the app's callback on the main thread.
 */
public class PowaPOS {

    private PowaPrinter printer;
    private PowaCashDrawer cashDrawer;
    private PowaScanner scanner;
    private final ArrayList<PowaDriver> drivers = new ArrayList<>();

    /**
     * @param context the context
     * @param callback receives every event of the peripherals, on the main thread
     */
    public PowaPOS(Context context, PowaPOSCallback callback) {
        PowaPOSCallbackIntMgr.getInstance().addListener(new MainThreadCallback(callback));
    }

    /**
     * Adds a peripheral under every role it implements and connects it when it is a driver
     * @param peripheral the peripheral to add
     */
    public void addPeripheral(PowaPeripheral peripheral) {
        if (peripheral instanceof PowaPrinter) {
            printer = (PowaPrinter) peripheral;
        }
        if (peripheral instanceof PowaCashDrawer) {
            cashDrawer = (PowaCashDrawer) peripheral;
        }
        if (peripheral instanceof PowaScanner) {
            scanner = (PowaScanner) peripheral;
        }
        if (peripheral instanceof PowaDriver) {
            drivers.add((PowaDriver) peripheral);
            ((PowaDriver) peripheral).connect();
        }
    }

    public PowaPrinter getPrinter() {
        return printer;
    }

    public PowaCashDrawer getCashDrawer() {
        return cashDrawer;
    }

    public PowaScanner getScanner() {
        return scanner;
    }

    /**
     * Makes a device the scanner in use
     * @param device one of the scanner's available scanners
     */
    public void selectScanner(PowaDeviceObject device) {
        scanner.selectScanner(device);
    }

    /**
     * Sets the format of the text printed next
     * @param format the format
     */
    public void setFormat(PowaPOSEnums.PowaPrintFormat format) {
        printer.setFormat(format);
    }

    /**
     * Disconnects every driver
     */
    public void dispose() {
        for (PowaDriver driver : drivers) {
            driver.disconnect();
        }
    }

    /**
     * Hands each event to the app's callback through the main thread's queue, as the drivers
     * raise them on their connection threads.
     */
    private static final class MainThreadCallback implements PowaPOSCallbackInt {
        private final PowaPOSCallback callback;
        private final Handler handler = new Handler(Looper.getMainLooper());

        MainThreadCallback(PowaPOSCallback callback) {
            this.callback = callback;
        }

        @Override
        public String getId() {
            return callback.getId();
        }

        @Override
        public void onAlert(String title, String message) {
            handler.post(() -> callback.onAlert(title, message));
        }

        @Override
        public void onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult powaFirmwareHistoryResult, ArrayList<PowaFirmwareInfo> firmwareInfoList) {
            handler.post(() -> callback.onMCUFirmwareHistoryResult(powaFirmwareHistoryResult, firmwareInfoList));
        }

        @Override
        public void onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult powaFirmwareAvailableResult, PowaFirmwareInfo firmwareInfo) {
            handler.post(() -> callback.onMCUAvailableFirmwareResult(powaFirmwareAvailableResult, firmwareInfo));
        }

        @Override
        public void onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult result, PowaFirmwareInfo info, byte[] bytes) {
            handler.post(() -> callback.onMCUFirmwareDownloaded(result, info, bytes));
        }

        @Override
        public void onCashDrawerStatus(PowaPOSEnums.CashDrawerStatus status) {
            handler.post(() -> callback.onCashDrawerStatus(status));
        }

        @Override
        public void onRotationSensorStatus(PowaPOSEnums.RotationSensorStatus status) {
            handler.post(() -> callback.onRotationSensorStatus(status));
        }

        @Override
        public void onScannerRead(byte[] data) {
            handler.post(() -> callback.onScannerRead(data));
        }

        @Override
        public void onScannerRead(String result) {
            handler.post(() -> callback.onScannerRead(result));
        }

        @Override
        public void onMCUSystemConfiguration(Map<String, String> mcuSettings) {
            handler.post(() -> callback.onMCUSystemConfiguration(mcuSettings));
        }

        @Override
        public void onCashDrawerAttached() {
            handler.post(() -> callback.onCashDrawerAttached());
        }

        @Override
        public void onCashDrawerDetached() {
            handler.post(() -> callback.onCashDrawerDetached());
        }

        @Override
        public void onUSBDeviceAttached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort) {
            handler.post(() -> callback.onUSBDeviceAttached(powaUSBCOMPort));
        }

        @Override
        public void onUSBDeviceDetached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort) {
            handler.post(() -> callback.onUSBDeviceDetached(powaUSBCOMPort));
        }

        @Override
        public void onPrintJobResult(PowaPOSEnums.PrintJobResult result) {
            handler.post(() -> callback.onPrintJobResult(result));
        }

        @Override
        public void onPrinterOutOfPaper() {
            handler.post(() -> callback.onPrinterOutOfPaper());
        }

        @Override
        public void onMCUInitialized(PowaPOSEnums.InitializedResult mcuInitialized) {
            handler.post(() -> callback.onMCUInitialized(mcuInitialized));
        }

        @Override
        public void onMCUConnectionStateChanged(PowaEnums.ConnectionState connectionState) {
            handler.post(() -> callback.onMCUConnectionStateChanged(connectionState));
        }

        @Override
        public void onScannerConnectionStateChanged(PowaEnums.ConnectionState connectionState) {
            handler.post(() -> callback.onScannerConnectionStateChanged(connectionState));
        }

        @Override
        public void onMCUFirmwareUpdateStarted() {
            handler.post(() -> callback.onMCUFirmwareUpdateStarted());
        }

        @Override
        public void onMCUFirmwareUpdateProgress(int percentage) {
            handler.post(() -> callback.onMCUFirmwareUpdateProgress(percentage));
        }

        @Override
        public void onMCUFirmwareUpdateFinished() {
            handler.post(() -> callback.onMCUFirmwareUpdateFinished());
        }

        @Override
        public void onMCUBootloaderUpdateStarted() {
            handler.post(() -> callback.onMCUBootloaderUpdateStarted());
        }

        @Override
        public void onMCUBootloaderUpdateProgress(int percentage) {
            handler.post(() -> callback.onMCUBootloaderUpdateProgress(percentage));
        }

        @Override
        public void onMCUBootloaderUpdateFinished() {
            handler.post(() -> callback.onMCUBootloaderUpdateFinished());
        }

        @Override
        public void onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError powaBootloaderUpdateError) {
            handler.post(() -> callback.onMCUBootloaderUpdateFailed(powaBootloaderUpdateError));
        }

        @Override
        public void onScannerInitialized(PowaPOSEnums.InitializedResult scannerInitialized) {
            handler.post(() -> callback.onScannerInitialized(scannerInitialized));
        }

        @Override
        public void onUSBReceivedData(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort, byte[] receivedData) {
            handler.post(() -> callback.onUSBReceivedData(powaUSBCOMPort, receivedData));
        }
    }
}
