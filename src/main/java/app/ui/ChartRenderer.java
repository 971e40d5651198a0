package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * Base of the charts that an ImageZoomView draws: the chart draws itself into the rectangle it
 * is given, and shares the text and legend drawing here.
 */
public abstract class ChartRenderer implements Serializable {

	/**
	 * Draws the chart into the rectangle that starts at x, y.
	 */
	public abstract void drawShape(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/**
	 * Returns the width of the shape drawn before each legend entry.
	 */
	public abstract int measure();

	/**
	 * Draws the shape of one legend entry, vertically centred on y.
	 */
	public abstract void drawSeries(Canvas canvas, float x, float y, Paint paint);

	/**
	 * Draws text that may hold line breaks, one line under the other, the first at y.
	 */
	protected final void drawMultilineText(Canvas canvas, String text, float x, float y, Paint paint) {
		if (text == null) {
			return;
		}
		String[] lines = text.split("\n");
		float lineHeight = paint.getTextSize() * 1.2F;
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, y + i * lineHeight, paint);
		}
	}

	/**
	 * Draws the legend entries (shape and title) in rows from x, y across the width, and returns
	 * the height the rows took. With a null canvas it draws nothing and only measures that height.
	 */
	protected final int drawLegend(Canvas canvas, String[] titles, int[] colors, float x, float y, int width, float textSize, Paint paint) {
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		float rowHeight = textSize * 1.5F;
		float left = x;
		float baseline = y + textSize;
		for (int i = 0; i < titles.length; i++) {
			String title = titles[i] == null ? "" : titles[i];
			float entryWidth = measure() + 5 + paint.measureText(title);
			if (left > x && left + entryWidth > x + width) {
				left = x;
				baseline += rowHeight;
			}
			if (canvas != null) {
				paint.setColor(colors[i]);
				drawSeries(canvas, left, baseline - textSize / 3, paint);
				canvas.drawText(title, left + measure() + 5, baseline, paint);
			}
			left += entryWidth + 20;
		}
		return titles.length == 0 ? 0 : (int) (baseline - y + textSize / 2);
	}
}
