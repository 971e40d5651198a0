package app.ui;

/**
 * Pans a chart by the distance a finger moved: an axis chart shifts its visible ranges, a pie
 * chart moves its centre.
 */
public final class ChartMarker extends ChartTool {

	public ChartMarker(ChartRenderer chart) {
		super(chart);
	}

	public final void pan(float oldX, float oldY, float newX, float newY) {
		if (chart instanceof ChartDefinition) {
			ChartDefinition axisChart = (ChartDefinition) chart;
			for (int scale = 0; scale < settings.scaleCount; scale++) {
				double[] range = getRange(scale);
				checkRange(range, scale);
				double[] from = axisChart.toRealPoint(oldX, oldY, scale);
				double[] to = axisChart.toRealPoint(newX, newY, scale);
				if (from == null || to == null) {
					return;
				}
				double deltaX = from[0] - to[0];
				double deltaY = from[1] - to[1];
				setXRange(range[0] + deltaX, range[1] + deltaX, scale);
				setYRange(range[2] + deltaY, range[3] + deltaY, scale);
			}
		} else {
			PieChart pieChart = (PieChart) chart;
			pieChart.panX += newX - oldX;
			pieChart.panY += newY - oldY;
		}
	}
}
