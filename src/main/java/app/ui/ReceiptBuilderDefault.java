package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import au.com.dradetro.android.espresso.App;

import com.starmicronics.starioextension.commandbuilder.Bitmap.SCBBitmapConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * ESC/POS printer command set, printer type "0". Text goes as plain bytes; images and QR codes
 * use the GS v 0 and GS ( k commands. Sent through the connection RegistrationSender opens.
 */
public class ReceiptBuilderDefault extends RegistrationSender {

    /** GS ! width value of double width. */
    @Override
    public int getLineSpacingMode() {
        return 1;
    }

    /** GS ! height value of double height. */
    @Override
    public int getAlignMode() {
        return 1;
    }

    /** ESC M value of font A. */
    @Override
    public int getReserveBytes() {
        return 0;
    }

    /** ESC M value of font B, the small font. */
    @Override
    public int getFontMode() {
        return 1;
    }

    @Override
    public byte[] getInitCommand() {
        return new byte[] {0x1b, 0x40};
    }

    /** Back to the plain print mode. */
    @Override
    public byte[] getResetCommand() {
        return new byte[] {0x1b, 0x21, 0x00};
    }

    /** Sets the printing area width: 384 dots for code 2 (58 mm), 576 for code 3 (80 mm). */
    @Override
    public byte[] getSetFontCommand(final int widthCode) {
        int dots;
        switch (widthCode) {
            case 2:
                dots = 384;
                break;
            case 3:
                dots = 576;
                break;
            default:
                return new byte[0];
        }
        return new byte[] {0x1d, 0x57, (byte) (dots % 256), (byte) (dots / 256)};
    }

    @Override
    public byte[] getFeedLinesCommand(final int lines) {
        return new byte[] {0x1b, 0x64, (byte) lines};
    }

    @Override
    public byte[] getLineBreakCommand() {
        return new byte[] {0x0a};
    }

    @Override
    public byte[] getBoldOnCommand() {
        return new byte[] {0x1b, 0x45, 0x01};
    }

    @Override
    public byte[] getBoldOffCommand() {
        return new byte[] {0x1b, 0x45, 0x00};
    }

    @Override
    public byte[] getSetWidthCommand(final int font) {
        return new byte[] {0x1b, 0x4d, (byte) font};
    }

    @Override
    public byte[] getCharPairCommand(final int width, final int height) {
        return new byte[] {0x1d, 0x21, (byte) ((width << 4) | height)};
    }

    @Override
    public byte[] getSetHeightCommand(final int justification) {
        return new byte[] {0x1b, 0x61, (byte) justification};
    }

    @Override
    public byte[] getUnderlineOffCommand() {
        return new byte[] {0x1b, 0x2d, 0x00};
    }

    /** Feeds to the cutter and cuts partially. */
    @Override
    public byte[] getCutPaperCommand() {
        return new byte[] {0x1d, 0x56, 0x42, 0x00};
    }

    /** Pulse on drawer pin 2. */
    @Override
    public byte[] getPulseCommand() {
        return new byte[] {0x1b, 0x70, 0x00, 0x19, (byte) 0xfa};
    }

    /** Pulse on drawer pin 5. */
    @Override
    public byte[] getOpenDrawerCommand() {
        return new byte[] {0x1b, 0x70, 0x01, 0x19, (byte) 0xfa};
    }

    @Override
    public byte[] getEmptyCommand() {
        return new byte[0];
    }

    /**
     * The image in the file as a GS v 0 raster, 150 dots wide. An empty path or an image that
     * cannot be read gives no bytes.
     */
    @Override
    public byte[] getImageRaster(final String path) {
        if (path.length() == 0) {
            return new byte[0];
        }
        try {
            Bitmap bitmap = App.imageLoader.loadImageSync(Uri.fromFile(new File(path)).toString());
            // the converter's width counts the rows, its height the dots across
            SCBBitmapConverter converter = new SCBBitmapConverter(bitmap, true, 150, true, SCBBitmapConverter.Rotation.Normal);
            int rows = converter.getWidth();
            int bytesPerRow = (converter.getHeight() + 7) / 8;
            byte[] raster = new byte[8 + bytesPerRow * rows];
            raster[0] = 0x1d;
            raster[1] = 0x76;
            raster[2] = 0x30;
            raster[3] = 0x00;
            raster[4] = (byte) (bytesPerRow % 256);
            raster[5] = (byte) (bytesPerRow / 256);
            raster[6] = (byte) (rows % 256);
            raster[7] = (byte) (rows / 256);
            for (int row = 0; row < rows; row++) {
                for (int dot = 0; dot < converter.getHeight(); dot++) {
                    if (converter.isDark(dot, row)) {
                        raster[8 + row * bytesPerRow + dot / 8] |= (byte) (0x80 >> (dot % 8));
                    }
                }
            }
            return raster;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** The text as a model 2 QR code with high error correction. */
    @Override
    public byte[] buildTextJob(final String text) {
        byte[] data = text.getBytes();
        int length = data.length + 3;
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        job.write(new byte[] {0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00}, 0, 9);
        job.write(new byte[] {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, 0x06}, 0, 8);
        job.write(new byte[] {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, 0x33}, 0, 8);
        job.write(new byte[] {0x1d, 0x28, 0x6b, (byte) (length % 256), (byte) (length / 256), 0x31, 0x50, 0x30}, 0, 8);
        job.write(data, 0, data.length);
        job.write(new byte[] {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30}, 0, 8);
        return job.toByteArray();
    }
}
