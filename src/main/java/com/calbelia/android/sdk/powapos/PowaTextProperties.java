package com.calbelia.android.sdk.powapos;

/**
 * Look of text added to a PowaReceiptBuilder
 */
public class PowaTextProperties {

    /** Font family name, as Typeface.create takes it */
    public String typeFace;

    /** Text size in pixels */
    public float textSize;
}
