/*
 * Turns an Android bitmap into monochrome printer raster bytes. The constructor copies the pixels
 * into a row-major ARGB array, and scales the bitmap down first when it is wider than maxWidth.
 * toStarRaster or toEscRaster then may dither that array in place to pure black and white. Each
 * packs every row into bytes, one bit per pixel with the bit set for dark, replaces runs of blank
 * rows with skip commands, and joins the pieces into one array. Both methods store their output in
 * the shared rasterData cache, so after either has run once, both return those same bytes.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * Generates printer raster data from a bitmap.
 */
public final class BitmapRasterizer {

    /** number of rows. */
    private int height;

    /** number of pixels per row. */
    private int width;

    /** pixel colors, row by row. */
    private int[] pixels;

    /** whether bitmap data is dithered. */
    private boolean dither;

    /** cached binary result. */
    private byte[] rasterData;



    /**
     * Build raster from bitmap.
     * @param source bitmap.
     * @param dither whether to dither before rasterizing.
     * @param maxWidth wider bitmaps are scaled down to this width.
     */
    BitmapRasterizer(final Bitmap source, boolean dither, int maxWidth) {
        try {
            // load image data
            if (source.getWidth() > maxWidth) {
                // Only bitmaps wider than maxWidth are scaled; a 120-pixel-wide bitmap with
                // maxWidth 150 is copied at its own size.
                loadScaled(source, maxWidth);
            } else {
                height = source.getHeight();
                width = source.getWidth();
                // pixels is row-major: pixel (col, row) sits at width * row + col, so with width
                // 10 the pixel at column 3, row 2 is index 23. getPixel takes the column first.
                pixels = new int[height * width];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        pixels[width * row + col] = source.getPixel(col, row);
                    }
                }
            }

            // Clearing rasterData makes the first toStarRaster or toEscRaster call build the
            // output instead of returning a cached array.
            this.dither = dither;
            rasterData = null;
        } catch (OutOfMemoryError e) {
            throw e;
        }

    }

    /**
     * Load pixel data, scaling the bitmap down to maxWidth and keeping its aspect ratio.
     * @param source bitmap
     * @param maxWidth target width
     */
    private void loadScaled(Bitmap source, int maxWidth) {
        int sourceWidth = source.getWidth();
        // The new height keeps the aspect ratio using integer division, which rounds down: a 400
        // by 250 bitmap with maxWidth 300 becomes 300 by 187 (300 * 250 / 400 = 187.5). The last
        // argument, false, turns off bilinear filtering.
        Bitmap scaled = Bitmap.createScaledBitmap(source, maxWidth, maxWidth * source.getHeight() / sourceWidth, false);
        height = scaled.getHeight();
        width = scaled.getWidth();
        pixels = new int[height * width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                pixels[width * row + col] = scaled.getPixel(col, row);
            }
        }
    }



    /**
     * Compute luminance for a pixel.
     * @param pixel pixel
     * @return luminance
     */
    private static int luminance(final int pixel) {
        int result = 0;
        // This is the plain average of red, green and blue, scaled by 1.5 and capped at 255, so it
        // reads lighter than the raw average. An average of 100 gives 150, and any average of 170
        // or more gives 255, which adds no darkness at all.
        result = (int) (((float) (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel))
                / (float) 3.0)
                * (float) 1.5);
        if (result > 255) {
            result = 255;
        }
        return result;
    }

    /**
     * Performs Floyd-Steinberg dithering on the image, alternating the scan direction per row, and turns every
     * pixel black or white.
     */
    private void ditherFloydSteinberg() {
        // error holds the darkness accumulated for each pixel, indexed [x][y] and starting at
        // zero. Earlier pixels add their shares to it, so a pixel has already received those
        // shares by the time the scan reaches it.
        int[][] error = new int[width][height];
        for (int y = 0; y < height; y++) {
            // Even rows are scanned left to right and odd rows right to left, and the diffusion
            // targets are mirrored to match the direction.
            if ((y & 1) == 0) {
                for (int x = 0; x < width; x++) {
                    final int color = pixels[width * y + x];
                    // accumulate the darkness of the pixel
                    error[x][y] += 255 - luminance(color);
                    // A pixel prints black once its accumulated darkness reaches 255, and 255 is
                    // then taken off so only the excess is passed on. A pure black pixel
                    // (luminance 0) adds 255, turns black and leaves 0. A pixel with luminance 150
                    // adds 105, stays white and passes its 105 on.
                    if (error[x][y] >= 255) {
                        error[x][y] -= 255;
                        pixels[width * y + x] = 0xFF000000;
                    } else {
                        pixels[width * y + x] = 0xFFFFFFFF;
                    }

                    // The remainder is split in sixteenths: 7 to the next pixel in the row, 5
                    // below, 3 below and behind, and 1 below and ahead. Integer division drops the
                    // fraction: 105 / 16 = 6, so 42, 30, 18 and 6 are passed on, 96 of the 105.
                    // Shares that would fall outside the image are dropped.
                    final int marked = error[x][y] / 16;
                    if (x < width - 1) {
                        error[x + 1][y] += 7 * marked;
                    }
                    if (y < height - 1) {
                        error[x][y + 1] += 5 * marked;
                        if (x > 0) {
                            error[x - 1][y + 1] += 3 * marked;
                        }
                        if (x < width - 1) {
                            error[x + 1][y + 1] += marked;
                        }
                    }
                }
            } else {
                for (int x = width - 1; x >= 0; x--) {
                    final int color = pixels[width * y + x];
                    // accumulate the darkness of the pixel
                    error[x][y] += 255 - luminance(color);
                    if (error[x][y] >= 255) {
                        error[x][y] -= 255;
                        pixels[width * y + x] = 0xFF000000;
                    } else {
                        pixels[width * y + x] = 0xFFFFFFFF;
                    }

                    // This mirrors the even-row case: the 7 share goes left, the 3 share
                    // below-right and the 1 share below-left.
                    final int value = error[x][y] / 16;
                    if (x > 0) {
                        error[x - 1][y] += 7 * value;
                    }
                    if (y < height - 1) {
                        error[x][y + 1] += 5 * value;
                        if (x < width - 1) {
                            error[x + 1][y + 1] += 3 * value;
                        }
                        if (x > 0) {
                            error[x - 1][y + 1] += value;
                        }
                    }
                }
            }
        }
    }

    /**
     * Generate result as Star raster data.
     * @return bitmap data as raster.
     */
    public byte[] toStarRaster() {
        // rasterData is shared with toEscRaster, so this returns whatever either method built
        // first, in that method's format.
        if (rasterData != null) {
            return rasterData;
        }

        // Dithering leaves only pure black or white pixels, which the threshold below maps exactly
        // to set or clear bits; without it, the threshold alone decides each pixel.
        if (dither) {
            ditherFloydSteinberg();
        }

        // Rows round up to whole bytes: 150 pixels need 19 bytes, and the last byte holds 6 pixels
        // and 2 clear padding bits.
        int bytesPerLine = (width / 8);
        if (width % 8 != 0) {
            bytesPerLine = bytesPerLine + 1;
        }
        ArrayList<byte[]> rasters = new ArrayList<byte[]>();
        int totalsize = 0;
        final int maxSkipLines = 255;
        int prevSkippedLines = 0;
        // img is a reusable row buffer: a 9-byte command header followed by the row's bytes. Bytes
        // 4 and 5 are rewritten for each row with bytesPerLine, low byte first.
        byte[] img = new byte[9 + bytesPerLine];
        img[0] = 0x1B;
        img[1] = 0x1D;
        img[2] = 0x53;
        img[3] = 0x01;
        img[4] = 0x00;
        img[5] = 0x00;
        img[6] = 0x01;
        img[7] = 0x00;
        img[8] = 0x00;
        for (int rowpx = 0; rowpx < height; rowpx++) {
            int px = 0;
            int pxbyte = 0;
            for (int imgbyte = 0; imgbyte < bytesPerLine; imgbyte++) {
                byte bval = 0;
                for (pxbyte = 0; pxbyte < 8; pxbyte++) {
                    // Bits are filled most significant first, so the leftmost of each 8 pixels
                    // ends up in bit 7; positions past the image width stay 0.
                    bval = (byte) (bval << 1);
                    if (px < width) {
                        final int value =
                                ((Color.red(pixels[width * rowpx + px])
                                        + Color.green(pixels[width * rowpx + px])
                                        + Color.blue(pixels[width
                                        * rowpx
                                        + px])) / 3);
                        // A pixel counts as dark, and its bit is set, when its RGB average is
                        // below 127.
                        bval = (byte) (bval | (value < 127 ? 1 : 0));
                    }
                    px = px + 1;
                }
                img[9 + imgbyte] = bval;
            }

            // realbytes drops trailing zero bytes; here it only decides whether the row is blank,
            // since non-blank rows are sent with the full bytesPerLine.
            int realbytes = bytesPerLine;
            while (realbytes != 0) {
                if (img[realbytes - 1 + 9] != 0) {
                    break;
                }
                realbytes--;
            }

            // Before a row with ink, pending blank rows are flushed as 3-byte skip commands of at
            // most 255 rows each: 600 pending rows become skips of 255, 255 and 90.
            if (realbytes != 0) {
                // catch up to delayed skipped lines
                while (prevSkippedLines >= maxSkipLines) {
                    byte[] skipCommand = new byte[] {
                            27, 73, (byte) maxSkipLines
                    };
                    totalsize += 3;
                    rasters.add(skipCommand);
                    prevSkippedLines -= maxSkipLines;
                }

                if (prevSkippedLines != 0) {
                    // line skip command
                    byte[] skipCommand = new byte[] {
                            27, 73, (byte) prevSkippedLines
                    };
                    totalsize += 3;
                    rasters.add(skipCommand);
                }
                prevSkippedLines = 0;

                // image data
                img[4] = (byte) (bytesPerLine % 256);
                img[5] = (byte) (bytesPerLine / 256);
                // img is cloned because the next row overwrites the same buffer.
                rasters.add(img.clone());
                // totalsize tracks the exact sum of every piece so the output can be allocated
                // once at the end.
                totalsize += bytesPerLine + 9;
            } else {
                // blank line; sent later as part of a skip command
                prevSkippedLines++;
            }
        }

        // catch up to delayed skipped lines
        while (prevSkippedLines >= maxSkipLines) {
            byte[] skipCommand = new byte[] {
                    27, 73, (byte) maxSkipLines
            };
            totalsize += 3;
            rasters.add(skipCommand);
            prevSkippedLines -= maxSkipLines;
        }

        // Blank rows at the bottom of the image are flushed here as well, so they are still part
        // of the output.
        if (prevSkippedLines != 0) {
            // line skip command
            byte[] skipCommand = new byte[] {
                    27, 73, (byte) prevSkippedLines
            };
            totalsize += 3;
            rasters.add(skipCommand);
        }

        // Pieces are copied in the order they were added, each one right after the previous.
        int p = 0;
        rasterData = new byte[totalsize];
        for (int j = 0; j < rasters.size(); j++) {
            System.arraycopy(rasters.get(j), 0, rasterData, p, rasters.get(j).length);
            p += rasters.get(j).length;
        }

        return rasterData;
    }

    /**
     * Generate result in image raster format.
     * @return bitmap data as raster.
     */
    public byte[] toEscRaster() {
        // This shares the cache with toStarRaster; if that method ran first, its bytes are
        // returned here unchanged.
        if (rasterData != null) {
            return rasterData;
        }

        if (dither) {
            ditherFloydSteinberg();
        }

        int bytesPerLine = (width / 8);
        if (width % 8 != 0) {
            bytesPerLine = bytesPerLine + 1;
        }
        ArrayList<byte[]> rasters = new ArrayList<byte[]>();
        int totalsize = 0;
        // Skip counts here go up to 1000 and are written as ASCII decimal digits.
        final int maxSkipLines = 1000;
        int prevSkippedLines = 0;
        // The row buffer holds the byte 'b', then a two-byte length (low byte first), then the
        // row's bytes.
        byte[] img = new byte[3 + bytesPerLine];
        img[0] = (byte) 'b';
        for (int rowpx = 0; rowpx < height; rowpx++) {
            int px = 0;
            int pxbyte = 0;
            for (int imgbyte = 0; imgbyte < bytesPerLine; imgbyte++) {
                byte bval = 0;
                for (pxbyte = 0; pxbyte < 8; pxbyte++) {
                    bval = (byte) (bval << 1);
                    if (px < width) {
                        final int value =
                                ((Color.red(pixels[width * rowpx + px])
                                        + Color.green(pixels[width * rowpx + px])
                                        + Color.blue(pixels[width
                                                * rowpx
                                                + px])) / 3);
                        bval = (byte) (bval | (value < 127 ? 1 : 0));
                    }
                    px = px + 1;
                }
                img[3 + imgbyte] = bval;
            }

            // Unlike toStarRaster, only the bytes up to the last nonzero one are sent, and the
            // header announces that count. A 19-byte row whose last ink falls in byte 4 is sent as
            // 3 + 4 = 7 bytes.
            int realbytes = bytesPerLine;
            while (realbytes != 0) {
                if (img[realbytes - 1 + 3] != 0) {
                    break;
                }
                realbytes--;
            }

            if (realbytes != 0) {
                // catch up to delayed skipped lines
                while (prevSkippedLines >= maxSkipLines) {
                    // A full 1000-row skip needs four digits, hence this 9-byte literal.
                    byte[] skipCommand = new byte[] {
                            27, '*', 'r', 'Y', '1', '0', '0', '0', 0
                    };
                    totalsize += 9;
                    rasters.add(skipCommand);
                    prevSkippedLines -= maxSkipLines;
                }

                // The remaining count, always below 1000 after the loop above, is written as three
                // ASCII digits and a 0 byte: 42 rows become '0', '4', '2', 0, for 8 bytes in all.
                if (prevSkippedLines != 0) {
                    // line skip command
                    byte[] skipCommand = new byte[] {
                            27, '*', 'r', 'Y', (byte) (prevSkippedLines / 100 + '0'),
                            (byte) ((prevSkippedLines % 100) / 10 + '0'),
                            (byte) (prevSkippedLines % 10 + '0'), 0
                    };
                    totalsize += 8;
                    rasters.add(skipCommand);
                }
                prevSkippedLines = 0;

                // image data
                img[1] = (byte) (realbytes % 256);
                img[2] = (byte) (realbytes / 256);
                // only the realbytes the header announces are sent
                rasters.add(java.util.Arrays.copyOf(img, 3 + realbytes));
                totalsize += realbytes + 3;
            } else {
                // blank line; sent later as part of a skip command
                prevSkippedLines++;
            }
        }

        // catch up to delayed skipped lines
        while (prevSkippedLines >= maxSkipLines) {
            byte[] skipCommand = new byte[] {
                    27, '*', 'r', 'Y', '1', '0', '0', '0', 0
            };
            totalsize += 9;
            rasters.add(skipCommand);
            prevSkippedLines = prevSkippedLines - maxSkipLines;
        }

        // Trailing blank rows are flushed with the same skip commands.
        if (prevSkippedLines != 0) {
            // line skip command
            byte[] skipCommand = new byte[] {
                    27, '*', 'r', 'Y', (byte) (prevSkippedLines / 100 + '0'),
                    (byte) ((prevSkippedLines % 100) / 10 + '0'),
                    (byte) (prevSkippedLines % 10 + '0'), 0
            };
            totalsize += 8;
            rasters.add(skipCommand);
        }

        int p = 0;
        rasterData = new byte[totalsize];
        for (int j = 0; j < rasters.size(); j++) {
            System.arraycopy(rasters.get(j), 0, rasterData, p, rasters.get(j).length);
            p += rasters.get(j).length;
        }

        return rasterData;
    }
}
