package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Represents an item within the chart.
 */
public abstract class ItemBase extends ChartRenderer {

    /**
     * Both fields stay Integer.MAX_VALUE until setWidth or setHeight is called.
     */
    protected int width = Integer.MAX_VALUE, height = Integer.MAX_VALUE;
    protected ChartSeries model;
    protected ChartStyle style;

    /**
     * Constructs an item with the model and style.
     * @param model
     * @param style
     */
    public ItemBase(ChartSeries model, ChartStyle style) {
        this.model = model;
        this.style = style;
    }

    /**
     * Draws the style's title centred over the given width, if enabled in the style.
     * @param canvas
     * @param x left edge
     * @param y top edge
     * @param width the width to centre the title in
     * @param paint
     */
    public final void drawLabel(Canvas canvas, int x, int y, int width, Paint paint) {
        // The title depends on showTicks, not on a title flag; when showTicks is false the paint
        // is left untouched.
        if (!style.showTicks) {
            return;
        }

        paint.setColor(style.tickColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(style.titleSize);
        // The centre uses integer division and the baseline sits titleSize below y. For example, x
        // 10 and width 101 give a centre at 60.
        drawMultilineText(canvas, style.title, x + width / 2, y + style.titleSize, paint);
    }

    /**
     * Returns a fixed measure of 10.
     */
    @Override
    public final int measure() {
        // The value is 10 whatever width or height has been set.
        return 10;
    }

    /**
     * Returns the style for the item.
     * @return the style
     */
    public final ChartStyle getStyle() {
        return style;
    }

    /**
     * Returns the width of the item.
     * @return the width
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Returns the height of the item.
     * @return the height
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Sets the width of the item.
     * @param width
     */
    public final void setWidth(int width) {
      this.width = width;
    }

    /**
     * Sets the height of the item.
     * @param height
     */
    public final void setHeight(int height) {
        this.height = height;
    }

    @Override
    public final void drawSeries(Canvas canvas, float x, float y, Paint paint) {
      // These locals shadow the width and height fields. The 10 by 10 square is centred vertically
      // on y, so y 50 spans 45 to 55.
      float width = 10;
      float height = 10;
      canvas.drawRect(x, y - height / 2, x + width, y + height / 2, paint);
    }

}
