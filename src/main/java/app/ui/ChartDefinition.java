package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;
import java.util.SortedMap;

/**
 * A bar chart over x and y axes: each series of the dataset draws one bar per point, the bars of
 * the series at one x side by side, in the colour of the settings' series entry (an
 * AxisLabelStyle) of the same index. The visible range is the one set in the settings, else the
 * data's.
 */
public class ChartDefinition extends ChartRenderer {

	/** Values shared by the axis charts. */
	public static final class Defaults {
		/** Layout flags of the bars of one x; 0 places them side by side. */
		public static int flags = 0;
	}

	private final SeriesDataset dataset;
	private final ChartSeriesSettings settings;
	/** The range worked out when last drawn: min x, max x, min y, max y. */
	private double[] calculatedRange;
	/** Where the plot area was last drawn; null before the first draw. */
	private RectF plot;

	public ChartDefinition(SeriesDataset dataset, ChartSeriesSettings settings) {
		this.dataset = dataset;
		this.settings = settings;
	}

	public final ChartSeriesSettings getStyle() {
		return settings;
	}

	final double[] getCalculatedRange(int scale) {
		return calculatedRange;
	}

	/**
	 * Returns the x and y values under a point of the screen, by the range last drawn.
	 */
	final double[] toRealPoint(float screenX, float screenY, int scale) {
		if (plot == null) {
			return null;
		}
		double[] range = calculatedRange;
		return new double[] { range[0] + (screenX - plot.left) * (range[1] - range[0]) / plot.width(),
				range[2] + (plot.bottom - screenY) * (range[3] - range[2]) / plot.height() };
	}

	@Override
	public void drawShape(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		ChartSeriesSettings s = settings;
		paint.setAntiAlias(s.enabled);
		paint.setStyle(Paint.Style.FILL);
		if (s.backgroundColor != 0) {
			paint.setColor(s.backgroundColor);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
		int seriesCount = dataset.getSeriesCount();
		String[] titles = new String[seriesCount];
		int[] colors = new int[seriesCount];
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < seriesCount; i++) {
			DataSeries series = dataset.getSeriesAt(i);
			titles[i] = series.title;
			colors[i] = ((AxisLabelStyle) s.series.get(i)).lineColor;
			if (series.size() > 0) {
				minX = Math.min(minX, series.minX);
				maxX = Math.max(maxX, series.maxX);
				minY = Math.min(minY, series.minY);
				maxY = Math.max(maxY, series.maxY);
			}
		}
		// Bounds set in the settings win over the data's; a bar chart leaves half a bar of room
		// after the last x.
		minX = s.minX[0] != Double.MAX_VALUE ? s.minX[0] : minX == Double.MAX_VALUE ? 0 : minX - 0.5;
		maxX = s.maxX[0] != -Double.MAX_VALUE ? s.maxX[0] : maxX == -Double.MAX_VALUE ? minX + 1 : maxX + 0.5;
		minY = s.minY[0] != Double.MAX_VALUE ? s.minY[0] : minY;
		maxY = s.maxY[0] != -Double.MAX_VALUE ? s.maxY[0] : maxY;
		if (maxX <= minX) {
			maxX = minX + 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}
		calculatedRange = new double[] { minX, maxX, minY, maxY };

		float top = y + s.margins[0];
		float titleTop = top;
		if (s.showTicks && s.title.length() > 0) {
			top += s.titleSize * 1.5F;
		}
		float legendTop = top;
		if (s.showValues) {
			top += drawLegend(null, titles, colors, 0, 0, width - s.margins[1] - s.margins[3], s.valueSize, paint);
		}
		float left = x + s.margins[1] + (s.titles[0].length() > 0 ? s.textSize * 1.5F : 0);
		if (s.showYLabels && s.yLabelCount > 0) {
			paint.setTextSize(s.tickLength);
			left += paint.measureText(format(null, maxY)) + 10;
		}
		float right = x + width - s.margins[3];
		float bottom = y + height - s.margins[2] - (s.showXLabels ? s.tickLength * 1.5F : 0)
				- (s.xLabel.length() > 0 ? s.textSize * 1.5F : 0);
		if (right <= left || bottom <= top) {
			return;
		}
		plot = new RectF(left, top, right, bottom);
		double xPixels = (right - left) / (maxX - minX);
		double yPixels = (bottom - top) / (maxY - minY);

		// The margins around the plot take the margins colour, unless it is 0.
		if (s.startIndex != 0) {
			paint.setColor(s.startIndex);
			canvas.drawRect(x, y, x + width, top, paint);
			canvas.drawRect(x, bottom, x + width, y + height, paint);
			canvas.drawRect(x, top, left, bottom, paint);
			canvas.drawRect(right, top, x + width, bottom, paint);
		}
		if (s.showTicks && s.title.length() > 0) {
			paint.setColor(s.tickColor);
			paint.setTextSize(s.titleSize);
			paint.setTextAlign(Paint.Align.CENTER);
			drawMultilineText(canvas, s.title, x + width / 2, titleTop + s.titleSize, paint);
		}
		if (s.showValues) {
			drawLegend(canvas, titles, colors, x + s.margins[1], legendTop, width - s.margins[1] - s.margins[3], s.valueSize, paint);
		}

		// y labels and grid
		paint.setTextSize(s.tickLength);
		if (s.yLabelCount > 0) {
			for (int i = 0; i <= s.yLabelCount; i++) {
				double value = minY + i * (maxY - minY) / s.yLabelCount;
				float screenY = (float) (bottom - (value - minY) * yPixels);
				if (s.showGrid) {
					paint.setColor(s.axisColor);
					canvas.drawLine(left, screenY, right, screenY, paint);
				}
				if (s.showYLabels) {
					paint.setColor(s.axisColor2);
					paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(format(null, value), left - 5, screenY + s.tickLength / 3, paint);
				}
			}
		}
		// x labels: the text labels put in the settings, and numbered ones when a count is set
		if (s.showXLabels) {
			paint.setColor(s.axisColor2);
			paint.setTextAlign(Paint.Align.CENTER);
			for (Double key : s.getLabelKeys()) {
				if (key >= minX && key <= maxX) {
					canvas.drawText(s.getLabel(key), (float) (left + (key - minX) * xPixels), bottom + s.tickLength * 1.2F, paint);
				}
			}
			for (int i = 0; s.xLabelCount > 0 && i <= s.xLabelCount; i++) {
				double value = minX + i * (maxX - minX) / s.xLabelCount;
				canvas.drawText(format(null, value), (float) (left + (value - minX) * xPixels), bottom + s.tickLength * 1.2F, paint);
			}
		}
		// axis titles
		paint.setTextSize(s.textSize);
		paint.setColor(s.axisColor2);
		paint.setTextAlign(Paint.Align.CENTER);
		if (s.xLabel.length() > 0) {
			canvas.drawText(s.xLabel, (left + right) / 2, y + height - s.margins[2], paint);
		}
		if (s.titles[0].length() > 0) {
			canvas.save();
			canvas.rotate(-90, x + s.margins[1] + s.textSize, (top + bottom) / 2);
			canvas.drawText(s.titles[0], x + s.margins[1] + s.textSize, (top + bottom) / 2, paint);
			canvas.restore();
		}

		// bars, clipped to the plot
		canvas.save();
		canvas.clipRect(plot);
		float baseline = (float) (bottom - (Math.max(minY, Math.min(0, maxY)) - minY) * yPixels);
		float groupWidth = (float) (xPixels * 0.8);
		float barWidth = seriesCount == 0 ? 0 : groupWidth / seriesCount;
		for (int i = 0; i < seriesCount; i++) {
			AxisLabelStyle seriesStyle = (AxisLabelStyle) s.series.get(i);
			SortedMap<Double, Double> points = dataset.getSeriesAt(i).getRange(minX - 1, maxX + 1, false);
			for (Map.Entry<Double, Double> point : points.entrySet()) {
				float barLeft = (float) (left + (point.getKey() - minX) * xPixels) - groupWidth / 2 + i * barWidth;
				float barTop = (float) (bottom - (point.getValue() - minY) * yPixels);
				paint.setColor(seriesStyle.lineColor);
				canvas.drawRect(barLeft, Math.min(barTop, baseline), barLeft + barWidth, Math.max(barTop, baseline), paint);
				if (seriesStyle.visible) {
					paint.setTextSize(seriesStyle.textSize);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(format(seriesStyle, point.getValue()), barLeft + barWidth / 2, Math.min(barTop, baseline) - seriesStyle.labelOffset, paint);
				}
			}
		}
		canvas.restore();
		if (s.showAxis) {
			paint.setColor(s.axisColor);
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
		}
	}

	private static String format(AxisLabelStyle seriesStyle, double value) {
		if (seriesStyle != null && seriesStyle.numberFormat != null) {
			return seriesStyle.numberFormat.format(value);
		}
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
	}

	@Override
	public int measure() {
		return 12;
	}

	@Override
	public void drawSeries(Canvas canvas, float x, float y, Paint paint) {
		canvas.drawRect(x, y - 6, x + 12, y + 6, paint);
	}
}
