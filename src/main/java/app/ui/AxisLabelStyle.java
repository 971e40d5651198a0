/*
 * Serializable holder of axis-label display settings: line colour, grid and axis toggles, alpha,
 * text size, alignment, offset and number format, with defaults set at declaration.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.text.NumberFormat;

public class AxisLabelStyle implements Serializable {
    public int lineColor = Color.BLUE;
    public boolean showGrid = true;
    public boolean showAxis = true;
    public int alpha = 100;
    public float textSize = 10.0F;
    public Paint.Align labelAlign = Paint.Align.CENTER;
    public float labelOffset = 5.0F;
    private boolean rounded = false;
    public boolean visible;
    /**
     * visible and numberFormat have no initialiser, so they start as false and null.
     */
    public NumberFormat numberFormat;
} //AxisLabelStyle
