package app.ui;

import android.app.Activity;

/**
 * Builds chart views.
 */
public final class ChartFactory {

	private ChartFactory() {
	}

	/**
	 * Returns a view drawing the series as a pie chart. The style needs one series entry (an
	 * AxisLabelStyle holding the colour) for each value.
	 */
	public static ImageZoomView createChart(Activity activity, ChartSeries series, ChartStyle style) {
		if (series == null || style == null || series.getItemCount() != style.series.size()) {
			throw new IllegalArgumentException(
					"Dataset and renderer should be not null and the dataset number of items should be equal to the number of series renderers");
		}
		return new ImageZoomView(activity, new PieChart(series, style));
	}
}
