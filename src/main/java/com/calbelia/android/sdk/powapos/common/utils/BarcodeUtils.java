package com.calbelia.android.sdk.powapos.common.utils;

/**
 * Barcode helpers
 */
public final class BarcodeUtils {

    private BarcodeUtils() { }

    /**
     * Expands a zero-suppressed UPC-E code into its UPC-A form, number system 0. The printer
     * prints UPC-E from the UPC-A digits.
     * @param upcE the six UPC-E digits
     * @return the eleven UPC-A digits followed by their check digit
     */
    public static String upcE2A(String upcE) {
        char[] d = upcE.toCharArray();
        String manufacturer;
        String product;
        switch (d[5]) {
            case '0':
            case '1':
            case '2':
                manufacturer = "" + d[0] + d[1] + d[5] + "00";
                product = "00" + d[2] + d[3] + d[4];
                break;
            case '3':
                manufacturer = "" + d[0] + d[1] + d[2] + "00";
                product = "000" + d[3] + d[4];
                break;
            case '4':
                manufacturer = "" + d[0] + d[1] + d[2] + d[3] + "0";
                product = "0000" + d[4];
                break;
            default:
                manufacturer = "" + d[0] + d[1] + d[2] + d[3] + d[4];
                product = "0000" + d[5];
                break;
        }
        String upcA = "0" + manufacturer + product;

        int sum = 0;
        for (int i = 0; i < upcA.length(); i++) {
            int digit = upcA.charAt(i) - '0';
            sum += (i % 2 == 0) ? digit * 3 : digit;
        }
        return upcA + ((10 - sum % 10) % 10);
    }
}
