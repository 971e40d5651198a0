package app.ui;

import au.com.dradetro.android.espresso.App;

import com.starmicronics.starioextension.starioextmanager.StarIoExtManagerListener;

import java.io.UnsupportedEncodingException;

/**
 * Listener for Star printer
 */
public final class StarPrinterListener extends StarIoExtManagerListener {

    /**
     * Maps Star printer callbacks to StarEvent codes and keeps App.starPrinterOnline and
     * App.starScannerConnected current.
     */
    private App app;

    public StarPrinterListener(App app) {
        super();
        this.app = app;
    }

    /**
     * Called when the printer connection failed.
     */
    @Override
    public final void didPrinterImpossible() {
        // A failed connection clears both the printer and scanner flags. It uses code 1, the same
        // code StarConnectTask posts when connect fails.
        App.starPrinterOnline = false;
        App.starScannerConnected = false;
        App.getBus().post(new StarEvent(1, "CONNECT FAILURE"));
    }

    /**
     * Called when the printer comes online.
     */
    @Override
    public final void didPrinterOnline() {
        App.starPrinterOnline = true;
        App.getBus().post(new StarEvent(6, ""));
    }

    /**
     * Called when the printer goes offline.
     */
    @Override
    public final void didPrinterOffline() {
        App.starPrinterOnline = false;
        App.getBus().post(new StarEvent(7, "PRINTER OFFLINE"));
    }

    /**
     * Called when the printer paper is ready again.
     */
    @Override
    public final void didPrinterPaperReady() {
        // Paper ready reuses code 6, the online code, and marks the printer online again.
        App.starPrinterOnline = true;
        App.getBus().post(new StarEvent(6, "PRINTER READY"));
    }

    /**
     * Called when Paper Near Empty sensor detects nearly out of paper
     */
    @Override
    public final void didPrinterPaperNearEmpty() {
        // Near empty leaves starPrinterOnline unchanged.
        App.getBus().post(new StarEvent(3, "PRINTER READY"));
    }

    /**
     * Called when the Paper Empty sensor detects the printer is out of paper.
     */
    @Override
    public final void didPrinterPaperEmpty() {
        // Paper empty and cover open mark the printer offline. Cover close and paper ready set it
        // back online.
        App.starPrinterOnline = false;
        App.getBus().post(new StarEvent(2, "PAPER EMPTY"));
    }

    /**
     * Called when the cover sensor detects the printer cover is open
     */
    @Override
    public final void didPrinterCoverOpen() {
        App.starPrinterOnline = false;
        App.getBus().post(new StarEvent(4, "PRINTER COVER OPEN"));
    }

    /**
     * Called when the cover sensor detects the printer cover is closed.
     */
    @Override
    public final void didPrinterCoverClose() {
        App.starPrinterOnline = true;
        App.getBus().post(new StarEvent(5, "PRINTER COVER CLOSED"));
    }

    /**
     * Called when the printer's cash drawer is opened
     */
    @Override
    public final void didCashDrawerOpen() {
        App.getBus().post(new StarEvent(11, "PRINTER CASH DRAWER OPEN"));
    }

    /**
     * Called when the printer's cash drawer is closed.
     */
    @Override
    public final void didCashDrawerClose() {
        App.getBus().post(new StarEvent(12, "PRINTER CASH DRAWER CLOSED"));
    }

    /**
     * Callback for a barcode reader connection failure.
     */
    @Override
    public final void didBarcodeReaderImpossible() {
        App.starScannerConnected = false;
        App.getBus().post(new StarEvent(10, "BARCODE SCANNER CONNECT FAILURE"));
    }

    /**
     * Callback for barcode reader connection.
     */
    @Override
    public final void didBarcodeReaderConnect() {
        App.starScannerConnected = true;
        App.getBus().post(new StarEvent(8, "SCANNER CONNECTED"));
    }

    /**
     * Callback for barcode reader disconnect.
     */
    @Override
    public final void didBarcodeReaderDisconnect() {
        App.starScannerConnected = false;
        App.getBus().post(new StarEvent(9, "SCANNER DISCONNECTED"));
    }

    /**
     * Callback for a barcode data received event (scan event)
     */
    @Override
    public final void didBarcodeDataReceive(byte[] data) {
        // The base listener receives the data before it is decoded and posted.
        super.didBarcodeDataReceive(data);
        String scanCode = null;

        try {
            // UTF-8 must be supported on every Java platform. A null scan code would only be
            // posted if it were not.
            scanCode = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            scanCode = null;
        }
        App.getBus().post(new StarEvent(13, scanCode));
        App.log();
    }

}
