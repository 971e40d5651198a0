/*
 * Holds the header of a captured image and accumulates its pixel data across chunks until the
 * declared file size is reached.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import android.graphics.Bitmap;

import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

@SuppressWarnings("unused")
class S10ImageCaptured {
    protected int fileSize;
    protected int imgW;
    protected int imgH;
    protected ImgType imgType;
    protected int bitsPerPixel;

    protected byte[] imgData;

    public S10ImageCaptured(byte[] data) {
        // The header is read little-endian. For example, bytes 0x00, 0x10, 0x00, 0x00 give a file
        // size of 4096, and width bytes 0x80, 0x02 give 640.
        this.fileSize = (((data[3] & 0xff) << 24) |
                ((data[2] & 0xff) << 16) |
                ((data[1] & 0xff) << 8 ) |
                ((data[0] & 0xff)));
        this.imgW = (((data[5] & 0xff) << 8) |
                (data[4] & 0xff));
        this.imgH = (((data[7] & 0xff) << 8) |
                (data[6] & 0xff));
        // An unrecognized type byte leaves imgType null.
        this.imgType = ImgType.valueOf(data[8]);
        // Codes 0, 1 and 2 map to 1, 4 and 8 bits per pixel, and any other code leaves
        // bitsPerPixel at 0.
        switch (data[9]) {
            case 0x00: this.bitsPerPixel = 1; break;
            case 0x01: this.bitsPerPixel = 4; break;
            case 0x02: this.bitsPerPixel = 8; break;
        }

        // The header bytes are not part of imgData, and only chunks passed to addData count toward
        // fileSize.
        this.imgData = new byte[0];
    }

    public void addData(byte[] data) {
        this.imgData = ArrayUtils.concatAll(this.imgData, data);
    }

    public boolean isCompleted() {
        return this.imgData.length >= this.fileSize;
    }

    public Bitmap getImage() {
        return null;
    }


    public enum ImgType {
        JPEG((byte) 0x31),
        BMP((byte) 0x33),
        TIFF((byte) 0x34);

        private byte value;

        ImgType(byte value) { this.value = value; }

        public final byte getValue() {
            return value;
        }

        /**
         * Returns null when no constant has the given byte, instead of throwing like the built-in
         * valueOf(String).
         */
        public static ImgType valueOf(byte value) {
            for (ImgType type : ImgType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
