package com.calbelia.android.sdk.powapos.core.abstracts;

/**
 * Cash drawer commands
 */
public interface PowaCashDrawer extends PowaPeripheral {

    /** Opens the cash drawer */
    void openCashDrawer();

    /** Asks for the cash drawer status, which arrives through onCashDrawerStatus */
    void requestCashDrawerStatus();
}
