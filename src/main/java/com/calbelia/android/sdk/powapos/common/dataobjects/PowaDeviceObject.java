package com.calbelia.android.sdk.powapos.common.dataobjects;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums;

/**
 * A device found by a driver, such as a paired scanner, with the state of its link
 */
public class PowaDeviceObject {

    private String name;
    private String address;
    private int index;
    private Object device;
    private PowaEnums.ConnectionState connectionState = PowaEnums.ConnectionState.DISCONNECTED;

    /**
     * @param name name the device reports
     * @param address address of the device
     * @param index position of the device among the ones found
     * @param device the platform object of the device
     */
    public PowaDeviceObject(String name, String address, int index, Object device) {
        this.name = name;
        this.address = address;
        this.index = index;
        this.device = device;
    }

    public Object getDevice() {
        return device;
    }

    public PowaEnums.ConnectionState getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(PowaEnums.ConnectionState connectionState) {
        this.connectionState = connectionState;
    }
}
