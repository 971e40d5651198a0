package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Picks the printer code page for each character and gives its bytes in that page: the US page
 * (code page 437) where it holds the character, else Kanji mode (Shift JIS, two bytes a
 * character). A character neither holds prints as '?'.
 */
class TSeriesCodePageManager {

    private static final byte UNKNOWN = '?';

    private Context context;
    private final CharsetEncoder usEncoder = Charset.forName("IBM437").newEncoder();
    private final Charset kanji = Charset.forName("Shift_JIS");

    public TSeriesCodePageManager(Context context) {
        this.context = context;
    }

    /**
     * @param ch character to print
     * @return the code page and the character's bytes in it
     */
    public GetBytesReturn getBytes(char ch) {
        if (usEncoder.canEncode(ch)) {
            return new GetBytesReturn(PowaPOSEnums.PowaCodePage.CP_USA, String.valueOf(ch).getBytes(usEncoder.charset()));
        }
        byte[] kanjiBytes = String.valueOf(ch).getBytes(kanji);
        if (kanjiBytes.length == 2) {
            return new GetBytesReturn(PowaPOSEnums.PowaCodePage.CP_KANJI, kanjiBytes);
        }
        return new GetBytesReturn(PowaPOSEnums.PowaCodePage.CP_USA, new byte[]{UNKNOWN});
    }

    /**
     * @param ch character of a QR code
     * @param codePage single-byte code page of the QR data
     * @return the character's byte in the US page, or '?'
     */
    public byte getBytesQR(char ch, PowaPOSEnums.PowaCodePage codePage) {
        return usEncoder.canEncode(ch) ? String.valueOf(ch).getBytes(usEncoder.charset())[0] : UNKNOWN;
    }

    static class GetBytesReturn {
        public PowaPOSEnums.PowaCodePage encode;
        public byte[] bytes;

        GetBytesReturn(PowaPOSEnums.PowaCodePage encode, byte[] bytes) {
            this.encode = encode;
            this.bytes = bytes;
        }
    }
}
