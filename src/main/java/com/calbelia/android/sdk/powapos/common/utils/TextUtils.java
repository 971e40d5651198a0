package com.calbelia.android.sdk.powapos.common.utils;

/**
 * Text helpers
 */
public final class TextUtils {

    private TextUtils() { }

    /**
     * @param text text to check
     * @return true when the text is not empty and holds only the digits 0 to 9
     */
    public static boolean hasOnlyNumbers(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
