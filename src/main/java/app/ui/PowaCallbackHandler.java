package app.ui;

import au.com.dradetro.android.espresso.App;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallback;

import java.io.UnsupportedEncodingException;

/**
 * Turns POWA SDK callbacks into AppEvent posts on the App bus and keeps App.powaConnected and
 * App.scannerConnected in step with the device.
 */
public final class PowaCallbackHandler extends PowaPOSCallback {

    private App app;

    public PowaCallbackHandler(App app) {
        this.app = app;
    }

    /**
     * Each callback posts one of these codes as its AppEvent kind. They must stay distinct so that
     * one event can be told apart from another.
     */
    private static final int P_MCU_INIT = 0;
    private static final int P_PRINT = 1;
    private static final int P_PAPER = 2;
    private static final int P_MCU_CONNECTED = 3;
    private static final int P_MCU_CONNECTING = 4;
    private static final int P_MCU_DISCONNECTED = 5;
    private static final int P_SCANNER_CONNECTED = 6;
    private static final int P_SCANNER_CONNECTING = 7;
    private static final int P_SCANNER_DISCONNECTED = 8;
    private static final int P_SCANNER_INIT = 9;
    private static final int P_CASH_DRAWER = 10;
    private static final int P_ALERT = 11;
    private static final int P_CASH_DRAWER_STATUS = 12;
    private static final int P_ROTATION = 13;
    private static final int P_SCANNER_READ = 14;

    /**
     * Callback for when the POWA device has been initialized.
     */
    @Override
    public final void onMCUInitialized(PowaPOSEnums.InitializedResult result) {
        App.log();

        // Only a successful init asks for the cash drawer status, loads the scanner list and
        // selects a scanner. Any other result clears both connection flags.
        if (result.equals(PowaPOSEnums.InitializedResult.SUCCESSFUL)) {
            App.getPowa().getCashDrawer().requestCashDrawerStatus();
            // Retrieve scanner list here.
            App.setScanners(App.getPowa().getScanner().getAvailableScanners());
            // Select the first available scanner.
            try {
                // With an empty list no scanner is selected. scannerConnected is set only if the
                // chosen scanner already reports CONNECTED. Any exception here is swallowed, so
                // powaConnected is still set and the init event is still posted.
                if (App.getScanners().size() > 0) {
                    App.setSelectedScanner((PowaDeviceObject) App.getScanners().get(0));
                    App.getPowa().selectScanner(App.getSelectedScanner());
                    if (App.getPowa().getScanner().getSelectedScanner().
                            getConnectionState().equals(PowaEnums.ConnectionState.CONNECTED))
                        App.scannerConnected = true;
                }
            } catch (Exception ex) {
                App.log();
            }
            App.log();
            App.powaConnected = true;
            App.getBus().post(new AppEvent(P_MCU_INIT, true, ""));
        } else {
            App.powaConnected = false;
            App.scannerConnected = false;
            App.log();
            App.getBus().post(new AppEvent(P_MCU_INIT, false, ""));
        }
    }

    /**
     * Callback for receiving the print job result.
     *
     * @param result The result of the print job. This can be successful or failed
     */
    @Override
    public final void onPrintJobResult(PowaPOSEnums.PrintJobResult result) {
        // The flag is true only for SUCCESSFUL. Every other result posts false.
        if (result.equals(PowaPOSEnums.PrintJobResult.SUCCESSFUL)) {
            App.getBus().post(new AppEvent(P_PRINT, true, ""));
        } else {
            App.getBus().post(new AppEvent(P_PRINT, false, ""));
        }
    }

    /**
     * Callback for notifying that the printer is out of paper.
     */
    @Override
    public final void onPrinterOutOfPaper() {
        App.getBus().post(new AppEvent(P_PAPER, true, ""));
    }

    /**
     * Callback method for alerts from the POWA device
     */
    @Override
    public final void onAlert(String alertKey, String alertMessage) {
        // Only the message text is forwarded. alertKey is not passed on.
        App.getBus().post(new AppEvent(P_ALERT, true, alertMessage));
    }

    /**
     * Callback for when your cash drawer has been attached to the POWA device.
     */
    @Override
    public final void onCashDrawerAttached() {
        App.log();
        App.getBus().post(new AppEvent(P_CASH_DRAWER, true, ""));
    }

    /**
     * Callback for when your cash drawer has been detached to the POWA device.
     */
    @Override
    public final void onCashDrawerDetached() {
        App.log();
        App.getBus().post(new AppEvent(P_CASH_DRAWER, false, ""));
    }

    /**
     * Callback for the POWA MCU connection state.
     *
     * @param state The state of the connection.
     */
    @Override
    public final void onMCUConnectionStateChanged(PowaEnums.ConnectionState state) {
        // Each state posts its own code with the flag true, so subscribers must read the code, not
        // the flag. Both CONNECTING and any state other than CONNECTED clear powaConnected.
        if (state.equals(PowaEnums.ConnectionState.CONNECTED)) {
            App.powaConnected = true;
            App.log();
            App.getBus().post(new AppEvent(P_MCU_CONNECTED, true, ""));
        } else if (state.equals(PowaEnums.ConnectionState.CONNECTING)) {
            App.powaConnected = false;
            App.log();
            App.getBus().post(new AppEvent(P_MCU_CONNECTING, true, ""));
        } else {
            App.powaConnected = false;
            App.log();
            App.getBus().post(new AppEvent(P_MCU_DISCONNECTED, true, ""));
        }
        App.scannerConnected = App.powaConnected; // Scanner state follows the MCU state.
        App.log();
    }

    /**
     * Callback for scanner connection state has changed.
     *
     * @param state The state of the connection.
     */
    @Override
    public final void onScannerConnectionStateChanged(PowaEnums.ConnectionState state) {
        App.log();
        // CONNECTED sets scannerConnected and any state other than CONNECTING clears it.
        // CONNECTING posts an event but leaves the flag as it was.
        if (state.equals(PowaEnums.ConnectionState.CONNECTED)) {
            App.getPowa().getScanner().scannerBeep(PowaPOSEnums.PowaScannerBeep.SHORT_2_BEEP_HIGH);
            App.scannerConnected = true;
            App.getBus().post(new AppEvent(P_SCANNER_CONNECTED, true, ""));
        } else if (state.equals(PowaEnums.ConnectionState.CONNECTING)) {
            App.getBus().post(new AppEvent(P_SCANNER_CONNECTING, true, ""));
        } else {
            App.scannerConnected = false;
            App.getBus().post(new AppEvent(P_SCANNER_DISCONNECTED, true, ""));
        }
    }

    /**
     * Callback for the cash drawer status
     *
     * @param status The status of the cash drawer.
     */
    @Override
    public final void onCashDrawerStatus(PowaPOSEnums.CashDrawerStatus status) {
        App.log();
        // The flag is true only for OPEN. Every other status posts false.
        if (status.equals(PowaPOSEnums.CashDrawerStatus.OPEN)) {
            App.getBus().post(new AppEvent(P_CASH_DRAWER_STATUS, true, ""));
        } else {
            App.getBus().post(new AppEvent(P_CASH_DRAWER_STATUS, false, ""));
        }
    }

    /**
     * Callback for rotation sensor status
     *
     * @param status The status of the rotation sensor.
     */
    @Override
    public final void onRotationSensorStatus(PowaPOSEnums.RotationSensorStatus status) {
        // The flag is true only for PRIMARY.
        if (status.equals(PowaPOSEnums.RotationSensorStatus.PRIMARY)) {
            App.getBus().post(new AppEvent(P_ROTATION, true, ""));
        } else {
            App.getBus().post(new AppEvent(P_ROTATION, false, ""));
        }
        App.log();
    }

    /**
     * Callback method for scanner initialization.
     *
     * @param result The InitializedResult of the scanner.
     */
    @Override
    public final void onScannerInitialized(PowaPOSEnums.InitializedResult result) {
        App.log();
        if (result.equals(PowaPOSEnums.InitializedResult.SUCCESSFUL)) {
            App.scannerConnected = true;
            App.getBus().post(new AppEvent(P_SCANNER_INIT, true, ""));
            App.log();
        } else {
            App.scannerConnected = false;
            App.getBus().post(new AppEvent(P_SCANNER_INIT, false, ""));
            App.log();
        }
    }

    /**
     * Raw scanner data, posted as a UTF-8 string.
     */
    @Override
    public final void onScannerRead(byte[] data) {
        String scanCode = null;

        try {
            // Every Java platform must support UTF-8, so the catch should not run. If it did, the
            // event would carry a null scan code.
            scanCode = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            scanCode = null;
        }
        App.getBus().post(new AppEvent(P_SCANNER_READ, true, scanCode));
        App.log();
    }
}
