/*
 * Turns receipt content into Star printer command bytes by drawing text onto bitmaps rather than
 * using the printer's own fonts. The style setters only change fields, and most of them return
 * empty arrays. toBytes and repeatedText read those fields when they render, so a style call must
 * come before the text it should affect. Images are loaded from a file path through the app's
 * image loader and converted with the Star command builder. send joins the collected command
 * arrays and writes them to the app's shared port while holding the app lock.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.starioextension.commandbuilder.Bitmap.SCBBitmapConverter;
import com.starmicronics.starioextension.commandbuilder.ISCBBuilder;
import com.starmicronics.starioextension.commandbuilder.SCBFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Star printer command set that renders text and images as bitmaps.
 *
 */

public class ReceiptPrinter extends RegistrationSender {

    /*
     * Whether enlarged text is selected.
     */
    private boolean enlarged = false;

    /*
     * Whether bold text is selected.
     */
    private boolean bold = false;

    /*
     * Whether underlined text is selected.
     */
    private boolean underlined = false;

    /*
     * Whether the normal font is selected.
     */
    private boolean normalFont = true;

    /*
     * Whether the small font is selected.
     */
    private boolean condensed = false;

    /*
     * Width of the printable area in dots.
     */
    private static int paperWidth = 576;

    private static final byte[] stringData = {28, -61, 115, -80, 6, -45, 73, 19, -12, 27, -82, 74, 18, 5, 2, 8, -77, 77, -13, 2, 22, -5, 16, -10, 17, 6, -10, 17, -6, 6, -50, 71, 3, -2, 7, 0, -6, 18, -7, 0, 23, 6, 1, 4, 9, -15, 15, 9, -7, 11, 3, 19, 38, -14, 22, -27, 20, 23, 6, -10, 18, -29, 39, -4, 10, 11, 6, -74, 81, 8, -3, 13, 7, 1, 22, -8, -12, 27, 2};
    private static int flagMask = 125;
    /**
     * Set only by selectPaperSize, which replaces it on every call.
     */
    private ReportFormatter printJob;
    /**
     * Point sizes before renderBitmap doubles them; selectPaperSize overwrites both sizes for
     * paper codes 2 and 3.
     */
    private int normalFontSize = 12;
    private int smallFontSize = 8;
    /**
     * Prepended to every toBytes text; in this class it is only ever set back to empty by
     * clearPendingText.
     */
    private String pendingText = "";

    /**
     * Code 2 gives a 384-dot width with sizes 10/8, and code 3 gives 576 dots with 11/9. Any other
     * code keeps the previous width and sizes. paperWidth is static, so the change applies to
     * every instance of this class.
     */
    public byte[] selectPaperSize(int size) {
        switch (size) {
            case 2 :
                paperWidth = 384;
                normalFontSize = 10;
                smallFontSize = 8;
                break;
            case 3 :
                paperWidth = 576;
                normalFontSize = 11;
                smallFontSize = 9;
                break;
            default :
                break;
        }
        this.printJob = new ReportFormatter(ReportFormatter.PrintStyle.LANDSCAPE, ReportFormatter.Layout2.FILL,
                ReportFormatter.Layout2.FILL, ReportFormatter.Scale.LARGE);
        return this.printJob.buildText();
    }

    /**
     * Sets the same flag as enlargeHeight and emits no bytes; the two differ only in the value
     * they return.
     */
    public int enlargeWidth() {
        enlarged = true;
        return 16;
    }

    public int enlargeHeight() {
        enlarged = true;
        return 32;
    }

    @Override
    public byte[] toBytes(String text) {
        /*
         * Create the typeface
         */
        final Typeface typeface = Typeface.create(Typeface.MONOSPACE, bold ? Typeface.BOLD : Typeface.NORMAL);

        /* Set the font size */
        int fontSize;
        // Enlarged text is 1.5 times the base size, rounded down: normal 11 gives 16 and small 9
        // gives 13. This branch tests normalFont while the other tests condensed, which works
        // because every font setter keeps the two flags opposite.
        if (enlarged) {
            if (normalFont) {
                fontSize = (int) Math.floor(this.normalFontSize * 1.5);
            } else {
                fontSize = (int) Math.floor(this.smallFontSize * 1.5);
            }
        } else {
            if (condensed) {
                fontSize = this.smallFontSize;
            } else {
                fontSize = this.normalFontSize;
            }
        }

        // Pending text goes first so that it prints in the same bitmap, in the current style.
        text = pendingText + text;
        int textWidth = paperWidth;
        int printOption = PrintOption.DEFAULT_VALUE;
        /* Return the string rendered as a bitmap */
        return renderBitmap(text, fontSize, typeface, textWidth);
    }

    public byte[] initPrinter() {
        return ReportFormatter.getDefaultText();
    }

    /**
     * The image is scaled to 150 dots wide. An empty path returns an empty array without touching
     * the loader.
     */
    public byte[] printImage(String fileName) {
        final ByteList line = new ByteList();
        Bitmap bitmap = null;
        int width = 150;

        if (fileName.length() > 0) { // If a path to the image was given
            try {

                File cacheDir = new File(fileName);
                String uri = Uri.fromFile(cacheDir).toString();
                // The load is synchronous, so it blocks the calling thread until the file is
                // decoded.
                bitmap = App.imageLoader.loadImageSync(uri);
                ISCBBuilder builder = SCBFactory.createBuilder(SCBFactory.Emulation.Star);
                builder.appendBitmap(bitmap, false, width, SCBBitmapConverter.Rotation.Normal);
                List<byte[]> builderCommands = builder.getBuffer();
                // The builder's buffer may hold several command chunks, and they are copied in
                // order into one byte list.
                Iterator<byte[]> iter = builderCommands.iterator();
                while (iter.hasNext()) {
                    final byte[] command = iter.next();
                    line.appendBytes(command);
                }
            } catch (Exception e) {
                getEncodedString((byte) stringData[4], (byte) stringData[4], 67);
                getEncodedString((byte) -stringData[8], (byte) stringData[4], (byte) (flagMask & 0x1e3));
                line.appendBytes(new byte[0]);
            }
            return line.toByteArray();
        } else {
            return new byte[0];
        }
    }

    /**
     * This method is used to pick up a print image from permanent storage
     * application relies on object remembering the path and filename of the
     * stored image and passes the fully qualified path to this method
     */
    public byte[] printStoredImage(String fileName) {
        // Only the emptiness of fileName is checked. The file that is read comes from a fixed
        // directory and a name built by getEncodedString.
        final ByteList line = new ByteList();
        Bitmap bitmap = null;
        int width = 150;

        if (fileName.length() > 0) {

            File path2 = null;
            // Devices without the legacy flag use the app-private files directory, and legacy
            // devices use the public Downloads directory.
            if (!isLegacyDevice) {
                path2 = new File(App.context.getFilesDir(), getEncodedString((byte) (flagMask & 174), (byte) stringData[12], 102));
            } else {
                path2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getEncodedString((byte) (flagMask & 174), (byte) stringData[12], 102));
            }

            // mkdirs creates the directory if it is missing, so the exists check fails only when
            // it cannot be created, and then nothing is appended.
            path2.mkdirs();
            path2.getPath();
            if (path2.exists()) {

                String str = path2.toString();
                // The decoded suffix is appended straight onto the directory string, with no
                // separator added here.
                String encodedString = getEncodedString((byte) -stringData[1], (byte) stringData[24], (byte) (stringData[24] << 1));
                String filename = str + encodedString;

                try {

                    File cacheDir = new File(filename);
                    String uri = Uri.fromFile(cacheDir).toString();
                    bitmap = App.imageLoader.loadImageSync(uri);
                    ISCBBuilder builder = SCBFactory.createBuilder(SCBFactory.Emulation.Star);
                    builder.appendBitmap(bitmap, false, width, SCBBitmapConverter.Rotation.Normal);

                    List<byte[]> builderCommands = builder.getBuffer();
                    Iterator<byte[]> iter = builderCommands.iterator();

                    while (iter.hasNext()) {
                        byte[] bytes = iter.next();
                        line.appendBytes(bytes);
                    }
                } catch (Exception e) {
                    getEncodedString((byte) (stringData[9] - 1), (byte) -stringData[53], (byte) (stringData[31] - 1));
                    getEncodedString((byte) stringData[11], (byte) stringData[71], (byte) (flagMask & 454));
                    line.appendBytes(new byte[0]);
                }
            }

        } else {
            line.appendBytes(new byte[0]);
        }
        // An empty name or a missing directory gives an empty array.
        return line.toByteArray();
    }

    /**
     * String decoder for compact string storage
     */
    private static String getEncodedString(int messages, short messageLength, int messageKey) {
        int i = 73 + 5 - messages;

        byte[] agentFactoryBytes = new byte[messageLength + 1];
        int agentIndex = agentFactoryBytes.length - 1;
        byte currentByte = (byte) (messageKey + 13);

        int byteIndex = 0;
        while (true) {
            agentFactoryBytes[byteIndex] = currentByte;
            if (byteIndex == agentIndex)
                return new String(agentFactoryBytes, 0).intern();
            currentByte += stringData[i] - 5;
            i++;
            byteIndex++;
        }
    }

    /**
     * Renders the text with the given font size and typeface into a bitmap
     * of the given width and returns the printer commands for it.
     */
    private static byte[] renderBitmap(String text, int fontSize, Typeface typeface, int width) {
        final ByteList line = new ByteList();

        /* Set up the paint for the text. */
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        // The point size is doubled into pixels, so the default normal size of 12 draws at 24 px.
        paint.setTextSize(fontSize * 2);
        paint.setLinearText(true);
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setLinearText(true);

        /* Lay out the text and draw it on a white bitmap. */
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        int height = layout.getHeight();
        // The bitmap is exactly as tall as the wrapped text, so longer text makes a taller image.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // A new RGB_565 bitmap starts with zero pixels, which are black, so it must be filled
        // white before drawing.
        canvas.drawColor(Color.WHITE);
        canvas.translate(0.0F, 0.0F);
        layout.draw(canvas);

        ISCBBuilder builder = SCBFactory.createBuilder(SCBFactory.Emulation.Star);
        builder.appendBitmap(bitmap, false, width, true);
        List<byte[]> builderCommands = builder.getBuffer();
        for (byte[] command : builderCommands) {
            line.appendBytes(command);
        }
        return line.toByteArray();
    }

    public byte[] emptyCommand() {
        return new byte[0];
    }

    /**
     * These setters return empty arrays because bold and font take effect when text is rendered,
     * not through printer commands.
     */
    public byte[] boldOn() {
        bold = true;
        return new byte[0];
    }

    public byte[] boldOff() {
        bold = false;
        return new byte[0];
    }

    public byte[] underlineOn() {
        underlined = true;
        return new byte[0];
    }

    public byte[] underlineOff() {
        underlined = false;
        return new byte[0];
    }

    public int selectNormalFont() {
        normalFont = true;
        condensed = false;
        return 0;
    }

    public int selectSmallFont() {
        condensed = true;
        normalFont = false;
        return 1;
    }

    /**
     * Code 0 selects the normal font and any other value selects the small one.
     */
    public byte[] selectFontSize(int font) {
        if (font == 0) {
            normalFont = true;
            condensed = false;
        } else {
            condensed = true;
            normalFont = false;
        }
        return new byte[0];
    }

    /**
     * Either dimension above zero turns enlargement on; only both at zero or below turns it off.
     */
    public byte[] setEnlarged(int widthSetting, int heightSetting) {
        enlarged = widthSetting > 0 || heightSetting > 0;
        return new byte[0];
    }

    public byte[] setCodePage(int p1) {
        return new byte[0];
    }

    /**
     * Along with beep, one of the few methods here that returns literal control bytes instead of a
     * bitmap or an empty array.
     */
    public byte[] feedTwoLines() {
        return (new byte[]{27, 100, 2});
    }

    public byte[] clearPendingText() {
        this.pendingText = "";
        return new byte[0];
    }

    public byte[] cutPaper() {
        return new byte[0];
    }

    /**
     * "\07" is the octal escape for the BEL control character, one byte in an ASCII-compatible
     * charset.
     */
    public byte[] beep() {
        return "\07".getBytes();
    }

    /**
     * The loop runs from 2 to times, so it adds times - 1 copies, and times of 1 or less leaves
     * the text empty. Unlike toBytes, it ignores enlarged and pendingText.
     */
    public byte[] repeatedText(int times) {

        final Typeface typeface = Typeface.create(Typeface.MONOSPACE, bold ? Typeface.BOLD
                : Typeface.NORMAL);

        int fontSize = normalFont ? this.normalFontSize : this.smallFontSize;

        String text = "";
        for (int i = 2; i <= times; ++i) {
            text += getEncodedString((byte) stringData[35], (byte) stringData[42], (byte) stringData[35]);
        }
        int textWidth = paperWidth;
        int printOption = PrintOption.DEFAULT_VALUE;
        return renderBitmap(text, fontSize, typeface, textWidth);
    }

    public void send(RegisterActivity instance, String ipAddress, int portNum, ArrayList commandList) {
        EventBus.getDefault();
        try {
            /* Get the printer port */
            final StarIOPort port = App.getPort();
            // concatArrays joins the list into one array so that the whole job is written in a
            // single printBytes call.
            byte[] commands = concatArrays(commandList);
            // Holding the app-wide lock stops two jobs from interleaving their bytes on the shared
            // port.
            synchronized (App.getLock()) {
                Context context = App.context;
                PrinterUtil.printBytes(commands, port);
            }
        } catch (Exception e) {
            /* A failed print is ignored. */
        }
    }

    // The ReceiptPrinterInterface slots, each pointed at the method above that does its job.

    public int getLineSpacingMode() { return enlargeWidth(); }
    public int getAlignMode() { return enlargeHeight(); }
    public int getReserveBytes() { return selectNormalFont(); }
    public int getFontMode() { return selectSmallFont(); }
    public byte[] getInitCommand() { return initPrinter(); }
    public byte[] getResetCommand() { return clearPendingText(); }
    /**
     * These slots do not do what their names suggest: getSetFontCommand changes the paper size and
     * getFeedLinesCommand renders repeated text.
     */
    public byte[] getSetFontCommand(int widthCode) { return selectPaperSize(widthCode); }
    public byte[] getFeedLinesCommand(int lines) { return repeatedText(lines); }
    public byte[] getLineBreakCommand() { return feedTwoLines(); }
    public byte[] getBoldOnCommand() { return boldOn(); }
    public byte[] getBoldOffCommand() { return boldOff(); }
    public byte[] getSetWidthCommand(int fontSetting) { return selectFontSize(fontSetting); }
    public byte[] getCharPairCommand(int widthSetting, int heightSetting) { return setEnlarged(widthSetting, heightSetting); }
    public byte[] getSetHeightCommand(int justification) { return setCodePage(justification); }
    public byte[] getUnderlineOffCommand() { return underlineOff(); }
    public byte[] getCutPaperCommand() { return cutPaper(); }
    public byte[] getPulseCommand() { return beep(); }
    /**
     * The pulse slot and the drawer slot both send the same BEL byte.
     */
    public byte[] getOpenDrawerCommand() { return beep(); }
    public byte[] getEmptyCommand() { return emptyCommand(); }
    public byte[] getImageRaster(String path) { return printImage(path); }
    /**
     * The text is treated as a path, and printStoredImage only checks that it is not empty.
     */
    public byte[] buildTextJob(String text) { return printStoredImage(text); }

    /**
     * Makes one attempt through send and passes connectionMethod in as the port number.
     */
    @Override
    public void sendWithRetry(RegisterActivity activity, String address, int connectionMethod, ArrayList<byte[]> commands) {
        send(activity, address, connectionMethod, commands);
    }

    /**
     * Holds DEFAULT_VALUE, which the static block sets to 1; toBytes and repeatedText read it into
     * a local variable.
     */
    public static final class PrintOption {

        private static final byte[] NAME_DATA = {20, -128, 119, 96, -31, 29, -3, 20, 11, 18, -4, -21, 31, -1, 22, 15, -5, 26};
        public static final int DEFAULT_VALUE;

        static {
            byte lengthCode = (byte) (NAME_DATA[13] + 1);
            byte indexCode = (byte) -NAME_DATA[13];
            decodeName(lengthCode, indexCode, indexCode).intern();
            DEFAULT_VALUE = 1;
            byte secondLengthCode = (byte) (NAME_DATA[13] + 1);
            byte secondIndexCode = secondLengthCode;
            decodeName(secondLengthCode, secondIndexCode, secondIndexCode).intern();
        }

        /*
         * Decodes a name stored in NAME_DATA.
         */
        private static String decodeName(int lengthCode, byte indexCode, byte keyCode) {
            byte[] data = NAME_DATA;
            int index = indexCode * 7 + 4;
            int length = lengthCode * 4 + 8;
            int current = keyCode * 12 + 71;
            int position = 0;
            byte[] result = new byte[length];
            int last = length - 1;
            while (true) {
                result[position] = (byte) current;
                if (position++ == last) {
                    return new String(result, 0);
                }
                int next = current - data[index];
                index++;
                current = next + 12;
            }
        }

        /**
         * The protected constructor stops outside code from creating instances, although
         * subclasses can still call it.
         */
        protected PrintOption() {
        }
    }
}
