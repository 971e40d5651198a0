/*
 * Command set for a printer driven through the shared StarIO port held by App. Most formatting
 * getters produce no bytes, so output comes from line breaks, feeds, raw code characters, images
 * and text jobs. getImageRaster turns an image file into dithered raster bytes through
 * BitmapRasterizer, capped at 300 pixels wide, and buildTextJob wraps a string in fixed command
 * sequences. sendWithRetry joins a list of byte arrays and writes them to the port in one call
 * while holding the app-wide lock.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.starmicronics.stario.StarIOPort;

import java.io.File;
import java.util.ArrayList;

/**
 * Printer command set that prints through the shared StarIO port.
 */
public final class StarPrinterCommands extends RegistrationSender {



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
        // One CRLF pair is added per line: 2 lines give 4 bytes, and zero or a negative count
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
     * @param cmd command string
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
    public void sendWithRetry(final RegisterActivity printerActivity,
                              final String printerSN,
                              final int count, final ArrayList byteList) {
        // Exceptions from getting the port, joining or printing are caught and dropped, so a
        // failed print is not reported to the caller.
        try {
            StarIOPort port = App.getPort();
            // Every piece is joined first, so the printer receives one buffer in a single
            // printBytes call.
            byte[] cmdBuffer = concatArrays(byteList);
            // Holding App.getLock() keeps this write from interleaving with other writes that take
            // the same lock on the shared port.
            synchronized (App.getLock()) {
                Context context = App.context;
                PrinterUtil.printBytes(cmdBuffer, port);
            }
        } catch (Exception e) {
            // give up.
        }
    }



    @Override
    public byte[] getImageRaster(String photoPath) {
        byte[] raster = null;

        // An empty path skips loading and returns null rather than an empty array.
        if (photoPath.length() > 0) {
            try {
                // load
                File logoFile = new File(photoPath);
                Uri uri = Uri.fromFile(logoFile);
                // The file path is turned into a file URI string, which is the form the image
                // loader is given.
                Bitmap bitmap = App.imageLoader.loadImageSync(uri.toString());

                // prepare raster
                BitmapRasterizer prep =
                        new BitmapRasterizer(bitmap, true, 300);

                // get raster
                raster = prep.toStarRaster();
            } catch (Exception e) {
                byte first = (byte) (emptyBytes[7] + 1);
                byte second = (byte) (first - 5);
                decodeString(first, second, (byte) second).intern();
                decodeString(-1, (short) 0, (byte) 1).intern();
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
            byte[] body = text.getBytes();

            // The job is built in this order: two 6-byte commands whose last byte is set to 2 and
            // 3, an empty array that adds nothing, an 8-byte header carrying the body length, the
            // body, and a 5-byte trailer.
            byte[] cmdBegin1 = new byte[] {0x1b, 0x1d, 0x79, 0x53, 0x30, 0x00};
            cmdBegin1[5] = 0x02;
            byteList.add(cmdBegin1);

            byte[] cmdEnd1 = new byte[] {0x1b, 0x1d, 0x79, 0x53, 0x31, 0x00};
            cmdEnd1[5] = 0x03;
            byteList.add(cmdEnd1);

            byte[] newlines = new byte[] {};
            byteList.add(newlines);

            byte sb1 = 0x1b;
            byte sb2 = 0x1d;
            byte sb3 = 'y';
            byte sb4 = 0x44;
            byte sb5 = 0x31;
            byte sb6 = (byte) 0x0;
            // The body length is split low byte first, so a 300-byte body gives 44 and 1. getBytes
            // uses the default charset, so this counts encoded bytes, not characters.
            byte sb7 = (byte) (body.length % 256);
            byte sb8 = (byte) (body.length / 256);

            byte[] printRealtimeCommand = new byte[] {
                    sb1, sb2, sb3, sb4, sb5, sb6, sb7, sb8
            };
            byteList.add(printRealtimeCommand);
            byteList.add(body);

            byte[] feedFullCutFeed = new byte[] {0x1b, 0x1d, 0x79, 0x50, 0x0a};
            byteList.add(feedFullCutFeed);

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
     * Decode a string from the encoded string table.
     */
    private static String decodeString(int offset, short lengthStep, byte seed) {
        byte[] table = emptyBytes;
        int length = 7 - lengthStep * 3;
        int index = offset + 4;
        int pos = 0;
        int value = seed * 30 + 80;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            value = table[index] + value - 1;
        }
    }

}
