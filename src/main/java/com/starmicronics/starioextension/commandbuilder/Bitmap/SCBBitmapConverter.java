/*
 * Scales an Android bitmap to a target size and copies its pixels into a transposed or rotated
 * array chosen by the Rotation value. It can then reduce them to black and white by error
 * diffusion, and afterwards answers per-cell darkness queries. All work happens in the constructor
 * in a fixed order: scale, set width and height, fill pixels, then dither. That leaves getWidth,
 * getHeight and isDark only reading finished state.
 */
package com.starmicronics.starioextension.commandbuilder.Bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SCBBitmapConverter {

    public enum Rotation {
        Normal,
        Right90,
        Left90,
        Rotate180
    }

    private int[][] pixels;

    private int width;
    private int height;

    public SCBBitmapConverter(Bitmap bitmap, boolean addDithering, int width, boolean doubleHeight, Rotation rotation) {
        Bitmap adjustedBitmap = null;

        switch (rotation) {
            case Normal:
            case Rotate180:
                if (width <= 0) {
                    width = bitmap.getWidth();
                }

                // With doubleHeight set, the height is scaled by the same factor as the width,
                // keeping the aspect ratio; otherwise only the width changes. For example, a
                // 200x100 bitmap at width 384 becomes 384x192 (100*384/200, integer division).
                if (doubleHeight) {
                    adjustedBitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), false);
                } else {
                    adjustedBitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight(), false);
                }

                break;

            case Right90:
            case Left90:
                if (width <= 0) {
                    width = bitmap.getHeight();
                }

                // Here width sets the scaled height instead, and the flag scales the bitmap's
                // width by the same factor.
                if (doubleHeight) {
                    adjustedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * width / bitmap.getHeight(), width, false);
                } else {
                    adjustedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), width, false);
                }
        }

        switch (rotation) {
            case Normal:
                // For Normal and Rotate180 the axes are swapped: width counts bitmap rows and
                // height counts bitmap columns, so the 384x192 example gives width 192 and height
                // 384.
                this.width = adjustedBitmap.getHeight();
                this.height = adjustedBitmap.getWidth();
                break;

            case Right90:
                this.width = adjustedBitmap.getWidth();
                this.height = adjustedBitmap.getHeight();
                break;

            case Left90:
                this.width = adjustedBitmap.getWidth();
                this.height = adjustedBitmap.getHeight();
                break;

            case Rotate180:
                this.width = adjustedBitmap.getHeight();
                this.height = adjustedBitmap.getWidth();
                break;
        }

        // The extra seven cells on each axis stay zero, which reads as transparent, so reads up to
        // seven cells past the image stay in bounds and count as light.
        this.pixels = new int[this.height + 7][this.width + 7];

        switch (rotation) {
            case Normal:
                for (int x = 0; x < this.width; x++) {
                    for (int y = 0; y < this.height; y++) {
                        // Transposed copy: the first index is the bitmap column, the second the
                        // bitmap row.
                        this.pixels[y][x] = adjustedBitmap.getPixel(y, x);
                    }
                }
                break;

            case Right90:
                for (int x = 0; x < this.width; x++) {
                    for (int y = 0, i = adjustedBitmap.getHeight() - 1; y < this.height; y++, i--) {
                        // The first index walks bitmap rows from the bottom, the second walks
                        // columns.
                        this.pixels[y][x] = adjustedBitmap.getPixel(x, i);
                    }
                }
                break;

            case Left90:
                for (int x = 0, i = this.width - 1; x < this.width; x++, i--) {
                    for (int y = 0; y < this.height; y++) {
                        // The first index walks bitmap rows, the second walks columns from the
                        // right.
                        this.pixels[y][x] = adjustedBitmap.getPixel(i, y);
                    }
                }
                break;

            case Rotate180:
                for (int x = 0, i = this.width - 1; x < this.width; x++, i--) {
                    for (int y = 0, j = adjustedBitmap.getWidth() - 1; y < this.height; y++, j--) {
                        // Both bitmap axes are reversed and swapped, so cell [0][0] holds the
                        // bitmap's bottom-right pixel.
                        this.pixels[y][x] = adjustedBitmap.getPixel(j, i);
                    }
                }
                break;
        }

        if (addDithering) {
            applyDithering();
        }
    }

    /**
     * Transparent pixels give 255; otherwise the RGB average is boosted by 1.5 and capped at 255,
     * so an average of 100 gives 150 and any average of 170 or more gives white.
     */
    private int getGrayLevel(int y, int x) {
        int color = this.pixels[y][x];
        if (Color.alpha(color) == 0) {
            return 255;
        } else {
            int brightness = (int) ((float) ((Color.red(color) + Color.green(color) + Color.blue(color)) / 3.0) * 1.5F);
            return brightness > 255 ? 255 : brightness;
        }
    }

    // Serpentine error diffusion: even rows run forwards, odd rows backwards.
    private void applyDithering() {
        // Holds accumulated darkness per cell, without padding; it never goes negative, since each
        // step adds 255 minus a level of at most 255 and subtracts 255 only once the sum reaches
        // 255.
        int[][] errors = new int[this.height][this.width];

        for (int x = 0; x < this.width; x++) {
            if ((x & 1) == 0) {
                for (int y = 0; y < this.height; y++) {
                    errors[y][x] += 255 - getGrayLevel(y, x);
                    // A cell turns black once its darkness reaches 255 and the excess carries on;
                    // below that it turns white and passes all of it along.
                    if (errors[y][x] >= 255) {
                        this.pixels[y][x] = 0xFF000000;
                        errors[y][x] -= 255;
                    } else {
                        this.pixels[y][x]= 0xFFFFFFFF;
                    }
                    // Integer division drops the remainder: darkness 127 gives 7, spreading 49,
                    // 35, 21 and 7 to the neighbours and losing 15.
                    int quantError = errors[y][x] / 16;
                    if (y < this.height - 1) {
                        errors[y + 1][x] += quantError * 7;
                    }
                    if (x < this.width - 1) {
                        errors[y][x + 1] += quantError * 5;
                        if (y > 0) {
                            errors[y - 1][x + 1] += quantError * 3;
                        }
                        if (y < this.height - 1) {
                            errors[y + 1][x + 1] += quantError;
                        }
                    }
                }
            } else {
                for (int y = this.height - 1; y >= 0; y--) {
                    errors[y][x] += 255 - getGrayLevel(y, x);
                    if (errors[y][x] >= 255) {
                        this.pixels[y][x] = 0xFF000000;
                        errors[y][x] -= 255;
                    } else {
                        this.pixels[y][x]= 0xFFFFFFFF;
                    }
                    int quantError = errors[y][x] / 16;
                    // Mirror of the forward pass: the 7/16 share goes to y-1, the next cell in
                    // this direction, and the diagonal weights swap.
                    if (y > 0) {
                        errors[y - 1][x] += quantError * 7;
                    }
                    if (x < this.width - 1) {
                        errors[y][x + 1] += quantError * 5;
                        if (y < this.height - 1) {
                            errors[y + 1][x + 1] += quantError * 3;
                        }
                        if (y > 0) {
                            errors[y - 1][x + 1] += quantError;
                        }
                    }
                }
            }
        }
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Transparent cells, padding included, are never dark; otherwise the plain integer RGB average
     * is compared with 127, without the 1.5 boost, so after dithering black reads dark and white
     * reads light.
     */
    public boolean isDark(int y, int x) {
        int color = this.pixels[y][x];
        if (Color.alpha(color) == 0) {
            return false;
        }

        int brightness = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
        return brightness < 127;
    }
}
