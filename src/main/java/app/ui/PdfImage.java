package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;

/**
 * An image of a PdfWriter document, read from PNG data and stored as deflated RGB samples. Each
 * chunk's CRC is checked with a ChecksumRecord and the image data is inflated with a Decompressor;
 * transparent pixels are laid on white. It is drawn with its top left corner at x, y (y from the
 * top of the page), one point per pixel.
 */
public final class PdfImage {
    private static final byte[] PNG_SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};

    int index;
    float x;
    float y;
    float width;
    float height;
    final int pixelWidth;
    final int pixelHeight;
    final byte[] samples;

    private int bitDepth;
    private int colorType;
    private byte[] palette;
    private byte[] paletteAlpha;

    public PdfImage(PdfWriter writer, InputStream input) throws IOException {
        byte[] data = readAll(input);
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data.length <= i || data[i] != PNG_SIGNATURE[i]) {
                throw new IOException("not a PNG image");
            }
        }
        int imageWidth = 0;
        int imageHeight = 0;
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        int offset = PNG_SIGNATURE.length;
        while (offset + 12 <= data.length) {
            int length = readInt(data, offset);
            if (length < 0 || offset + 12 + length > data.length) {
                throw new IOException("truncated PNG chunk");
            }
            ChecksumRecord chunk = new ChecksumRecord();
            byte[] type = new byte[4];
            System.arraycopy(data, offset + 4, type, 0, 4);
            chunk.setHeader(type);
            chunk.body = new byte[length];
            System.arraycopy(data, offset + 8, chunk.body, 0, length);
            chunk.dataLength = length;
            chunk.expectedCrc = readInt(data, offset + 8 + length) & 0xFFFFFFFFL;
            if (!chunk.isChecksumValid()) {
                throw new IOException("PNG chunk CRC mismatch");
            }
            String name = new String(type, "ISO-8859-1");
            if (name.equals("IHDR")) {
                imageWidth = readInt(chunk.body, 0);
                imageHeight = readInt(chunk.body, 4);
                bitDepth = chunk.body[8];
                colorType = chunk.body[9];
                if (chunk.body[12] != 0) {
                    throw new IOException("interlaced PNG images are not supported");
                }
            } else if (name.equals("PLTE")) {
                palette = chunk.body;
            } else if (name.equals("tRNS")) {
                paletteAlpha = chunk.body;
            } else if (name.equals("IDAT")) {
                compressed.write(chunk.body, 0, length);
            } else if (name.equals("IEND")) {
                break;
            }
            offset += 12 + length;
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new IOException("PNG image without a size");
        }
        byte[] raw;
        try {
            raw = new Decompressor(compressed.toByteArray()).output.toByteArray();
        } catch (DataFormatException e) {
            throw new IOException("corrupt PNG image data", e);
        }
        pixelWidth = imageWidth;
        pixelHeight = imageHeight;
        samples = toRgb(raw);
        width = pixelWidth;
        height = pixelHeight;
        writer.images.add(this);
        index = writer.images.size();
    }

    public void draw(PdfContentWriter page) {
        page.writeString("q\n");
        page.writeFloat(width);
        page.writeString(" 0 0 ");
        page.writeFloat(height);
        page.writeSpace();
        page.writeFloat(x);
        page.writeSpace();
        page.writeFloat(page.pageHeight - (y + height));
        page.writeString(" cm\n/Im");
        page.writeInt(index);
        page.writeString(" Do\nQ\n");
    }

    /**
     * Undoes the row filters and turns every pixel into 8-bit RGB, deflated for the PDF stream.
     */
    private byte[] toRgb(byte[] raw) throws IOException {
        int channels;
        switch (colorType) {
            case 0: case 3: channels = 1; break;
            case 2: channels = 3; break;
            case 4: channels = 2; break;
            case 6: channels = 4; break;
            default: throw new IOException("unknown PNG colour type " + colorType);
        }
        int bitsPerPixel = channels * bitDepth;
        int rowBytes = (pixelWidth * bitsPerPixel + 7) / 8;
        int step = Math.max(1, bitsPerPixel / 8);
        if (raw.length < (rowBytes + 1) * pixelHeight) {
            throw new IOException("PNG image data too short");
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DeflaterOutputStream rgb = new DeflaterOutputStream(buffer);
        byte[] previous = new byte[rowBytes];
        byte[] row = new byte[rowBytes];
        int[] pixel = new int[4];
        for (int line = 0; line < pixelHeight; line++) {
            int start = line * (rowBytes + 1);
            int filter = raw[start];
            for (int i = 0; i < rowBytes; i++) {
                int left = i >= step ? row[i - step] & 0xFF : 0;
                int up = previous[i] & 0xFF;
                int upLeft = i >= step ? previous[i - step] & 0xFF : 0;
                int value = raw[start + 1 + i] & 0xFF;
                switch (filter) {
                    case 1: value += left; break;
                    case 2: value += up; break;
                    case 3: value += (left + up) / 2; break;
                    case 4: value += paeth(left, up, upLeft); break;
                    default: break;
                }
                row[i] = (byte) value;
            }
            for (int column = 0; column < pixelWidth; column++) {
                for (int channel = 0; channel < channels; channel++) {
                    pixel[channel] = sample(row, column * channels + channel);
                }
                int red;
                int green;
                int blue;
                int alpha = 255;
                if (colorType == 3) {
                    int entry = pixel[0];
                    if (palette == null || entry * 3 + 2 >= palette.length) {
                        throw new IOException("PNG palette index out of range");
                    }
                    red = palette[entry * 3] & 0xFF;
                    green = palette[entry * 3 + 1] & 0xFF;
                    blue = palette[entry * 3 + 2] & 0xFF;
                    if (paletteAlpha != null && entry < paletteAlpha.length) {
                        alpha = paletteAlpha[entry] & 0xFF;
                    }
                } else if (colorType == 0 || colorType == 4) {
                    red = green = blue = pixel[0];
                    if (colorType == 4) {
                        alpha = pixel[1];
                    }
                } else {
                    red = pixel[0];
                    green = pixel[1];
                    blue = pixel[2];
                    if (colorType == 6) {
                        alpha = pixel[3];
                    }
                }
                rgb.write(onWhite(red, alpha));
                rgb.write(onWhite(green, alpha));
                rgb.write(onWhite(blue, alpha));
            }
            byte[] swap = previous;
            previous = row;
            row = swap;
        }
        rgb.close();
        return buffer.toByteArray();
    }

    /**
     * The sample at the given position of a row, scaled to 0-255: 16-bit samples keep their high
     * byte, and 1, 2 and 4-bit grey levels are stretched (palette indexes are left as they are).
     */
    private int sample(byte[] row, int position) {
        if (bitDepth == 8) {
            return row[position] & 0xFF;
        }
        if (bitDepth == 16) {
            return row[position * 2] & 0xFF;
        }
        int perByte = 8 / bitDepth;
        int shift = 8 - bitDepth * (position % perByte + 1);
        int value = (row[position / perByte] >> shift) & ((1 << bitDepth) - 1);
        return colorType == 3 ? value : value * 255 / ((1 << bitDepth) - 1);
    }

    private static int onWhite(int value, int alpha) {
        return (value * alpha + 255 * (255 - alpha)) / 255;
    }

    private static int paeth(int left, int up, int upLeft) {
        int estimate = left + up - upLeft;
        int toLeft = Math.abs(estimate - left);
        int toUp = Math.abs(estimate - up);
        int toUpLeft = Math.abs(estimate - upLeft);
        if (toLeft <= toUp && toLeft <= toUpLeft) {
            return left;
        }
        return toUp <= toUpLeft ? up : upLeft;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = input.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        input.close();
        return buffer.toByteArray();
    }
}
