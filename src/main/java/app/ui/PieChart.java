package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a ChartSeries as a pie: one slice per value, coloured by the style's series entry of the
 * same index, with the title and legend above it.
 */
public final class PieChart extends ItemBase {

	/** How far the pie has been panned from the centre of its area. */
	float panX;
	float panY;

	public PieChart(ChartSeries model, ChartStyle style) {
		super(model, style);
	}

	@Override
	public final void drawShape(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(style.enabled);
		paint.setStyle(Paint.Style.FILL);
		if (style.backgroundColor != 0) {
			paint.setColor(style.backgroundColor);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
		int left = x + style.margins[1];
		int top = y + style.margins[0];
		int right = x + width - style.margins[3];
		int bottom = y + height - style.margins[2];
		drawLabel(canvas, left, top, right - left, paint);
		if (style.showTicks) {
			top += (int) (style.titleSize * 1.5F);
		}
		int count = model.getItemCount();
		int[] colors = new int[count];
		String[] titles = new String[count];
		double total = 0;
		for (int i = 0; i < count; i++) {
			colors[i] = ((AxisLabelStyle) style.series.get(i)).lineColor;
			titles[i] = model.getCategory(i);
			total += model.getValue(i);
		}
		if (style.showValues) {
			top += drawLegend(canvas, titles, colors, left, top, right - left, style.valueSize, paint);
		}
		if (total <= 0 || bottom <= top) {
			return;
		}
		float radius = Math.min(right - left, bottom - top) * 0.35F * style.scale;
		float centreX = (left + right) / 2F + panX;
		float centreY = (top + bottom) / 2F + panY;
		RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		float angle = 0;
		paint.setTextSize(style.tickLength);
		for (int i = 0; i < count; i++) {
			float sweep = (float) (model.getValue(i) / total * 360);
			paint.setColor(colors[i]);
			canvas.drawArc(oval, angle, sweep, true, paint);
			if (style.showTicks) {
				double middle = Math.toRadians(angle + sweep / 2);
				float labelX = centreX + (float) Math.cos(middle) * radius * 1.1F;
				float labelY = centreY + (float) Math.sin(middle) * radius * 1.1F;
				String label = titles[i] == null ? "" : titles[i];
				if (style.showPoints) {
					AxisLabelStyle seriesStyle = (AxisLabelStyle) style.series.get(i);
					label += " " + (seriesStyle.numberFormat == null ? String.valueOf(model.getValue(i))
							: seriesStyle.numberFormat.format(model.getValue(i)));
				}
				paint.setColor(style.tickColor);
				paint.setTextAlign(labelX < centreX ? Paint.Align.RIGHT : Paint.Align.LEFT);
				canvas.drawText(label, labelX, labelY, paint);
			}
			angle += sweep;
		}
	}
}
