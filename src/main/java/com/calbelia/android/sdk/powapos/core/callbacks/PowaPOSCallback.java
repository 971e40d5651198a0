package com.calbelia.android.sdk.powapos.core.callbacks;

/**
 * The callback an app gives to PowaPOS. PowaPOS calls it on the main thread.
 */
public abstract class PowaPOSCallback extends PowaPOSCallbackBase {

    /**
     * One callback of a kind is registered at a time: a new one replaces the last.
     * @return the id the callback is registered under
     */
    public String getId() {
        return getClass().getName();
    }
}
