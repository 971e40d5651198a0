/*
 * Command set for a line-mode printer in which most formatting getters produce no bytes, so output
 * comes only from line breaks, feeds, raw code characters, images and text jobs. getImageRaster
 * loads an image file through the app's image loader and turns it into dithered raster bytes with
 * BitmapRasterizer, capped at 150 pixels wide. buildTextJob wraps a string between fixed command
 * sequences and joins them with the inherited concatArrays.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import au.com.dradetro.android.espresso.App;

import java.io.File;
import java.util.ArrayList;

/**
 * Printer command set whose images are rendered as Star raster data.
 */
public final class StarLineCommands extends RegistrationSender {



    /** encoded string table. */
    private static final byte[] emptyBytes = new byte[0x0];



    // //////////////////////////////////
    // Command constants.
    // //////////////////////////////////


    @Override
    public int getLineSpacingMode() {
        return 1;
    }


    @Override
    public int getAlignMode() {
        return 1;
    }


    @Override
    public int getReserveBytes() {
        return 0;
    }


    @Override
    public int getFontMode() {
        return 1;
    }



    // //////////////////////////////////
    // Command helper functions.
    // //////////////////////////////////


    @Override
    public byte[] getInitCommand() {
        return "".getBytes();
    }


    @Override
    public byte[] getResetCommand() {
        return "".getBytes();
    }


    @Override
    public byte[] getSetFontCommand(final int font) {
        return "".getBytes();
    }


    @Override
    public byte[] getFeedLinesCommand(final int lines) {
        // One CRLF pair is added per line: 3 lines give 6 bytes, and zero or a negative count
        // gives an empty array.
        String qty = "";
        for (int i = 1; i <= lines; i++) {
            qty += "\r\n";
        }
        return qty.getBytes();
    }


    @Override
    public byte[] getLineBreakCommand() {
        return "\r\n".getBytes();
    }


    @Override
    public byte[] getBoldOnCommand() {
        return "".getBytes();
    }


    @Override
    public byte[] getBoldOffCommand() {
        return "".getBytes();
    }


    @Override
    public byte[] getSetWidthCommand(final int widthCode) {
        // The code value becomes one character encoded with the platform default charset, so
        // values above 127 may produce more than one byte.
        char wc = (char) widthCode;
        return ("" + wc).getBytes();
    }


    @Override
    public byte[] getCharPairCommand(final int charId,
                                     final int instance) {
        // Two characters, charId then instance, encoded the same way as the width and height
        // codes.
        char returnid = (char) charId;
        char instid = (char) instance;
        return ("" + returnid + instid).getBytes();
    }


    @Override
    public byte[] getSetHeightCommand(final int heightCode) {
        char hc = (char) heightCode;
        return ("" + hc).getBytes();
    }


    @Override
    public byte[] getUnderlineOffCommand() {
        return "".getBytes();
    }


    @Override
    public byte[] getCutPaperCommand() {
        return "".getBytes();
    }


    @Override
    public byte[] getPulseCommand() {
        // Produces the two bytes 0x51 and 0x00.
        String cmd =
                ""
                + (char) 0x51 + (char) 0x00;
        return cmd.getBytes();
    }


    @Override
    public byte[] getOpenDrawerCommand() {
        return "".getBytes();
    }


    /**
     * Convert to byte array.
     * @return byte form
     */
    @Override
    public byte[] toBytes(final String cmd) {
        return cmd.getBytes();
    }

    /**
     * Return a zero-length byte array.
     * @return nothing.
     */
    @Override
    public byte[] getEmptyCommand() {
        return new byte[0];
    }



    @Override
    public byte[] getImageRaster(String photoPath) {
        byte[] raster = null;

        // An empty path skips loading and returns null rather than an empty array.
        if (photoPath.length() > 0) {
            try {
                // load
                File imageFile = new File(photoPath);
                Uri uri = Uri.fromFile(imageFile);
                Bitmap bitmap = App.imageLoader.loadImageSync(uri.toString());

                // prepare raster
                BitmapRasterizer prep = new BitmapRasterizer(bitmap, true, 150);

                // get raster
                raster = prep.toStarRaster();
            } catch (Exception e) {
                decodeString((short) 5, (short) 0).intern();
                decodeString((short) -1, (short) 1).intern();
                raster = new byte[0];
            }
        }

        return raster;

    }



    @Override
    public byte[] buildTextJob(final String text) {
        ArrayList<byte[]> byteList = new ArrayList<byte[]>();

        byte[] textBuffer = new byte[0];

        try {
            // text
            byte[] payload = text.getBytes();
            // The job is built in this order: two 6-byte commands whose last byte is set to 2 and
            // 3, an empty array that adds nothing, an 8-byte header carrying the payload length,
            // the payload, and a 5-byte trailer.
            byte[] cmdBegin = new byte[] {0x1b, 0x1d, 0x79, 0x53, 0x30, 0x00};
            cmdBegin[5] = 0x02;
            byteList.add(cmdBegin);

            byte[] cmdEnd = new byte[] {0x1b, 0x1d, 0x79, 0x53, 0x31, 0x00};
            cmdEnd[5] = 0x03;
            byteList.add(cmdEnd);
            byte[] feedLines = new byte[] {};
            byteList.add(feedLines);
            byte testData = 'y';
            byte b0 = 0x1b;
            byte b1 = 0x1d;
            byte b2 = testData;
            byte b3 = 0x44;
            byte b4 = 0x31;
            byte b5 = (byte) 0x0;
            // The payload length is split low byte first, so a 300-byte payload gives 44 and 1.
            // getBytes uses the default charset, so this counts encoded bytes, not characters.
            byte b6 = (byte) (payload.length % 256);
            byte b7 = (byte) (payload.length / 256);


            byte[] cmdLookup = new byte[] {
                    b0, b1, b2, b3, b4, b5, b6, b7
            };
            byteList.add(cmdLookup);
            byteList.add(payload);

            byte[] endFeedCutFeed = new byte[] {0x1b, 0x1d, 0x79, 0x50, 0x0a};
            byteList.add(endFeedCutFeed);

            // concatArrays joins the pieces in list order into one buffer.
            textBuffer = concatArrays(byteList);

        } catch (Exception e) {
            // ignore, an empty job is returned
        }


        // A failure anywhere in the block, such as a null text, leaves the empty array as the
        // result.
        return textBuffer;



    }

    /**
     * Decode a seven character string from the encoded string table.
     */
    private static String decodeString(short offset, short seed) {
        int index = offset + 4;
        int value = seed * 30 + 80;
        byte[] table = emptyBytes;
        int pos = 0;
        byte[] out = new byte[7];
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == 6) {
                return new String(out, 0);
            }
            pos++;
            value = value - table[index] - 1;
        }
    }

}
