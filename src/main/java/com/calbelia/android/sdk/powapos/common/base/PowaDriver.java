package com.calbelia.android.sdk.powapos.common.base;

/**
 * A driver that owns the link to its device
 */
public interface PowaDriver {

    /** Opens the link to the device */
    void connect();

    /** Closes the link and frees its resources */
    void disconnect();

    /**
     * @return true while the link is up
     */
    boolean isDriverConnected();
}
