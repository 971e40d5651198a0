/*
 * Stand-in for ISCBBuilder of Star Micronics' StarIO Extension (not served in this form on Maven
 * Central): a builder that collects printer commands; here only bitmaps, as Star raster commands.
 */
package com.starmicronics.starioextension.commandbuilder;

import android.graphics.Bitmap;

import com.starmicronics.starioextension.commandbuilder.Bitmap.SCBBitmapConverter;

import java.util.List;

public interface ISCBBuilder {

    /** Appends the bitmap scaled to width dots, keeping its aspect ratio, turned by rotation. */
    void appendBitmap(Bitmap bitmap, boolean diffusion, int width, SCBBitmapConverter.Rotation rotation);

    /** Appends the bitmap scaled to width dots; bothScale keeps the aspect ratio. */
    void appendBitmap(Bitmap bitmap, boolean diffusion, int width, boolean bothScale);

    /** The commands appended so far, one array per append. */
    List<byte[]> getBuffer();
}
