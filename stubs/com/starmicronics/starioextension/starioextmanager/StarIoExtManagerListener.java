/*
 * Stand-in for StarIoExtManagerListener of Star Micronics' StarIO Extension (not served in this
 * form on Maven Central): the callbacks StarIoExtManager makes about the printer, its cash drawer
 * and barcode reader. Each does nothing unless a subclass overrides it.
 */
package com.starmicronics.starioextension.starioextmanager;

public abstract class StarIoExtManagerListener {

    public void didPrinterImpossible() {
    }

    public void didPrinterOnline() {
    }

    public void didPrinterOffline() {
    }

    public void didPrinterPaperReady() {
    }

    public void didPrinterPaperNearEmpty() {
    }

    public void didPrinterPaperEmpty() {
    }

    public void didPrinterCoverOpen() {
    }

    public void didPrinterCoverClose() {
    }

    public void didCashDrawerOpen() {
    }

    public void didCashDrawerClose() {
    }

    public void didBarcodeReaderImpossible() {
    }

    public void didBarcodeReaderConnect() {
    }

    public void didBarcodeReaderDisconnect() {
    }

    public void didBarcodeDataReceive(byte[] data) {
    }
}
