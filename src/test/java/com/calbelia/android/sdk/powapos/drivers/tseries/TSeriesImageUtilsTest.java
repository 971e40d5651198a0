package com.calbelia.android.sdk.powapos.drivers.tseries;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The printer's raster rows, as the T-series driver packs them from a bitmap. */
@RunWith(RobolectricTestRunner.class)
public class TSeriesImageUtilsTest {

    @Test
    public void aBitmapNarrowerThanThePrintWidthIsPaddedWithWhite() {
        Bitmap black = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        byte[] command = TSeriesImageUtils.getImageChunkDataPackbitsBlack(black, 16, 1, 0, false, new boolean[1]);
        // one row of 16 dots: 8 black, then 8 white, as two literal bytes
        assertArrayEquals(new byte[]{1, (byte) 0xFF, 0}, Arrays.copyOfRange(command, 5, command.length));
    }
}
