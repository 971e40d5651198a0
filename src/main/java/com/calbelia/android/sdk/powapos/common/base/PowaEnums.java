package com.calbelia.android.sdk.powapos.common.base;

/**
 * Enums shared by every driver
 */
public class PowaEnums {

    /** State of the link to a device */
    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }
}
