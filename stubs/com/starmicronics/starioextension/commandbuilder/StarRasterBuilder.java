/*
 * Part of the stand-in for Star Micronics' StarIO Extension (see ISCBBuilder): the builder that
 * SCBFactory makes. Each bitmap becomes one Star raster command, ESC GS S 1 xL xH yL yH 0 followed
 * by the dot rows, built from the project's SCBBitmapConverter.
 */
package com.starmicronics.starioextension.commandbuilder;

import android.graphics.Bitmap;

import com.starmicronics.starioextension.commandbuilder.Bitmap.SCBBitmapConverter;

import java.util.ArrayList;
import java.util.List;

final class StarRasterBuilder implements ISCBBuilder {
    private final List<byte[]> buffer = new ArrayList<byte[]>();

    @Override
    public void appendBitmap(Bitmap bitmap, boolean diffusion, int width, SCBBitmapConverter.Rotation rotation) {
        append(new SCBBitmapConverter(bitmap, diffusion, width, true, rotation));
    }

    @Override
    public void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale) {
        append(new SCBBitmapConverter(bitmap, diffusion, width, bothScale, SCBBitmapConverter.Rotation.Normal));
    }

    @Override
    public List<byte[]> getBuffer() {
        return buffer;
    }

    /**
     * The converter holds the image turned so that its width counts the printed rows and its
     * height the dots across each row.
     */
    private void append(SCBBitmapConverter converter) {
        int rows = converter.getWidth();
        int dots = converter.getHeight();
        int bytesPerRow = (dots + 7) / 8;
        byte[] command = new byte[9 + bytesPerRow * rows];
        command[0] = 0x1b;
        command[1] = 0x1d;
        command[2] = 0x53;
        command[3] = 0x01;
        command[4] = (byte) (bytesPerRow % 256);
        command[5] = (byte) (bytesPerRow / 256);
        command[6] = (byte) (rows % 256);
        command[7] = (byte) (rows / 256);
        command[8] = 0x00;
        for (int row = 0; row < rows; row++) {
            for (int dot = 0; dot < dots; dot++) {
                if (converter.isDark(dot, row)) {
                    command[9 + row * bytesPerRow + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
        }
        buffer.add(command);
    }
}
