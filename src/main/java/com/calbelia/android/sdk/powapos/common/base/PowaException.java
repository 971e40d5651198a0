package com.calbelia.android.sdk.powapos.common.base;

/**
 * Error raised by the SDK, carrying the tag of the part that raised it
 */
public class PowaException extends RuntimeException {

    private final String tag;

    /**
     * @param tag tag of the raising class
     * @param message what went wrong
     */
    public PowaException(String tag, String message) {
        super(message);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
