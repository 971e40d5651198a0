/*
 * Serializable bundle of chart appearance options, with defaults fixed when an instance is built.
 * It covers the title and font, axis and tick drawing, value labels, a series list, margins,
 * scale, background colour and a set of private flags. Only showLabels and visible are exposed
 * through getters; the other private fields are not read anywhere in this class.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;

import java.io.Serializable;
import java.util.ArrayList;

public class ChartStyle implements Serializable {
    public String title = "";
    public float titleSize = 15.0F;
    /**
     * Created once when the class loads and shared by every instance.
     */
    private static final Typeface serifTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    /**
     * Holds the Typeface object's toString() text, not a font family name.
     */
    public String fontFamily = serifTypeface.toString();
    private int fontStyle = 0;
    public boolean showAxis = true;
    public int axisColor = Color.LTGRAY;
    public boolean showTicks = true;
    public int tickColor = Color.LTGRAY;
    public float tickLength = 10f;
    public boolean showValues = true;
    public float valueSize = 12.0F;
    public boolean autoScale = false;
    private boolean rotateLabels = false;
    private boolean animated = false;
    private boolean smoothCurves = false;
    /**
     * Raw ArrayList, so element types are not checked when series are added or read.
     */
    public ArrayList series = new ArrayList();
    public boolean enabled = true;
    public boolean showPoints;
    public boolean showLegend;
    public int lineWidth;
    public boolean showGrid;
    private int padding = 0;
    public int[] margins = { 20, 30, 10, 20 };
    public float scale = 1.0F;
    /** Colour painted behind the whole chart; 0 leaves it transparent. */
    public int backgroundColor;
    private boolean visible = true;
    private boolean showLabels = true;
    private boolean highlighted = false;
    private float highlightScale = 1.5F;
    private boolean dashed = false;
    /**
     * Field initialisers run in declaration order, so scale already holds 1.0 when this copies it.
     */
    private float dashLength = scale;
    private boolean logScale = false;
    private int maxLabels = 15;
    private float offset = 0.0F;

    /**
     * Getter for a private flag that is only ever true in this class.
     */
    public boolean getShowLabels() {
        return this.showLabels;
    }

    public boolean getVisible() {
        return this.visible;
    }
} //ChartStyle
