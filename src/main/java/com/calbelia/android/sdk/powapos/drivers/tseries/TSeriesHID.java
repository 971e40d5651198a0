package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A keyboard-like HID device on the MCU, such as a USB barcode scanner. The MCU passes on each
 * HID keyboard report: a modifier byte, a reserved byte and up to six key usage codes. The keys
 * are gathered into text, and Enter ends a code, which is reported as a scanner read.
 */
class TSeriesHID {

    /** Characters of the key usage codes from 0x04 (a) on, without and with shift */
    private static final String KEYS = "abcdefghijklmnopqrstuvwxyz1234567890\n\u001b\b\t -=[]\\#;'`,./";
    private static final String SHIFTED_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()\n\u001b\b\t _+{}|~:\"~<>?";
    private static final int FIRST_KEY = 0x04;
    private static final int ENTER = 0x28;
    private static final int SHIFT_MASK = 0x22;

    private PowaDriverConn connection;
    private Context context;
    private ByteArrayOutputStream code = new ByteArrayOutputStream();

    public TSeriesHID(PowaDriverConn connection, Context context) {
        this.connection = connection;
        this.context = context;
    }

    /**
     * Function called with each report from the HID device
     *
     * @param report the report, without the message header
     */
    public void onReceived(byte[] report) {
        if (report.length < 3) {
            return;
        }
        boolean shift = (report[0] & SHIFT_MASK) != 0;
        for (int i = 2; i < report.length; i++) {
            int key = report[i] & 0xFF;
            if (key == ENTER) {
                byte[] scanned = code.toByteArray();
                code.reset();
                if (scanned.length > 0) {
                    PowaPOSCallbackIntMgr.getInstance().onScannerRead(scanned);
                    PowaPOSCallbackIntMgr.getInstance().onScannerRead(new String(scanned, StandardCharsets.UTF_8));
                }
            } else if (key >= FIRST_KEY && key - FIRST_KEY < KEYS.length()) {
                code.write((shift ? SHIFTED_KEYS : KEYS).charAt(key - FIRST_KEY));
            }
        }
    }

    public void dispose() {
        code.reset();
    }
}
