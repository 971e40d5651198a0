package com.calbelia.android.sdk.powapos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receipt Builder, helper class to generate a Bitmap of text and images
 */
public class PowaReceiptBuilder {

    /** Width of the receipt image */
    protected static int totalWidth = 576;

    /** Height of the receipt image */
    protected int totalHeight = 0;

    /**
     * The type of data the builder object is holding
     */
    public enum Type {
        /** Text data type */
        Text,
        /** Image data type */
        Image
    }

    /**
     * The object holding the data and type 
     */
    class Data {
        /** Text data object */
        public StaticLayout textLayout;
        /** Image data object */
        public Bitmap image;
        /** Type of data being held */
        public Type type;

        private Data() {}
    }

    /** Stores all the images and text being built */
    protected ArrayList<Data> dataList;

    /** Constructor */
    public PowaReceiptBuilder() {
        reset();
    }

    /** Reset all the images and text being built */
    public void reset() {
        dataList = new ArrayList<>();
        totalHeight = 0;
    }

    /**
     * Add an image to the build stack based on a Base64 image representation
     * @param base64Image String representation of an image
     */
    public void addImage(String base64Image) {
        // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] decodedString = Base64.decode(base64Image, Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        addImage(image);
    }

    /**
     * Add an image to the build stack based on a Bitmap object.
     * @param image Bitmap object to add.
     */
    public void addImage(Bitmap image) {
        Data data = new Data();
        data.type = Type.Image;
        data.image = image;
        dataList.add(data);
        // totalHeight must equal the sum of all item heights, because getBitmap allocates exactly
        // that many rows.
        totalHeight += image.getHeight();
    }

    /**
     * Adds text to the build stack using the given text properties
     * @param text String of the text to be added
     * @param align Alignment of text
     * @param properties Print properties of the text
     */
    public void addText(String text, PowaPOSEnums.PowaTextAlignment align, PowaTextProperties properties) {
        TextPaint textPaint = new TextPaint();
        // Style 0 is Typeface.NORMAL. Bold or italic must come from the typeface itself.
        textPaint.setTypeface(Typeface.create(properties.typeFace, Typeface.NORMAL));
        textPaint.setTextSize(properties.textSize);
        // Any alignment other than the three handled falls back to ALIGN_NORMAL.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

        if (align.equals(PowaPOSEnums.PowaTextAlignment.ALIGN_NORMAL)) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (align.equals(PowaPOSEnums.PowaTextAlignment.ALIGN_CENTER)) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (align.equals(PowaPOSEnums.PowaTextAlignment.ALIGN_OPPOSITE)) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

        addText(text, alignment, textPaint);
    }

    /**
     * Adds text to the build stack using the given paint
     * @param text String of the text to be added
     * @param alignment Alignment of text
     * @param textPaint TextPaint of the text to be rendered
     */
    public void addText(String text, Layout.Alignment alignment, TextPaint textPaint) {
        Data data = new Data();
        data.type = Type.Text;
        // Lines wrap at totalWidth, 576 px. The spacing multiplier is 1.0 with 1 px added per
        // line, and no extra font padding.
        data.textLayout = new StaticLayout(text, textPaint, totalWidth, alignment, (float) 1.0, (float) 1.0, false);

        dataList.add(data);
        totalHeight += data.textLayout.getHeight();
    }

    /**
     * Generates a image of the text and images.
     * @return Bitmap representation of the text and images.
     */
    public Bitmap getBitmap() {
        // Width is fixed and height is the running total. Bitmap.createBitmap throws when the
        // height is 0, as right after reset. ARGB_8888 uses 4 bytes per pixel, so 1000 rows take
        // 576*1000*4 = 2,304,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(totalWidth,
                totalHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        int height = 0;

        Iterator<Data> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            Data data = iterator.next();

            if (data.type.equals(Type.Text)) {
                data.textLayout.draw(canvas);
                // height holds only this item's height, because canvas.translate is cumulative and
                // each item draws at y=0 of the moved canvas. With text 40 px tall and then an
                // image 100 px tall, the image lands at y=40 and the next item at y=140.
                height = data.textLayout.getHeight();
            } else if (data.type.equals(Type.Image)) {
                // Images are drawn unscaled at x=0, so pixels beyond 576 px wide are cut off.
                canvas.drawBitmap(data.image, 0, 0, null);
                height = data.image.getHeight();
            }

            canvas.translate(0, height);
        }

        return bitmap;
    }

}
