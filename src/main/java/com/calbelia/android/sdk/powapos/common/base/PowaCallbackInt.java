package com.calbelia.android.sdk.powapos.common.base;

/**
 * A listener kept by a PowaCallbackIntMgr, told apart from the others by its id
 */
public interface PowaCallbackInt {

    /**
     * @return the id of this listener, not null
     */
    String getId();
}
