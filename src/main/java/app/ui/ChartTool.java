package app.ui;

/**
 * Base of the tools that change what part of a chart is shown (zoom and pan). An axis chart's
 * visible range is kept in its settings, one range per scale.
 */
public abstract class ChartTool {

	protected ChartRenderer chart;
	/** The axis chart's settings; null for other charts. */
	protected ChartSeriesSettings settings;

	public ChartTool(ChartRenderer chart) {
		this.chart = chart;
		if (chart instanceof ChartDefinition) {
			settings = ((ChartDefinition) chart).getStyle();
		}
	}

	/**
	 * Returns the range set for the scale as min x, max x, min y, max y.
	 */
	protected final double[] getRange(int scale) {
		return new double[] { settings.minX[scale], settings.maxX[scale], settings.minY[scale], settings.maxY[scale] };
	}

	/**
	 * Fills each bound that is not set with the one the chart worked out from its data when it
	 * was last drawn, and keeps it in the settings.
	 */
	protected final void checkRange(double[] range, int scale) {
		double[] calculated = ((ChartDefinition) chart).getCalculatedRange(scale);
		if (calculated == null) {
			return;
		}
		if (range[0] == Double.MAX_VALUE) {
			range[0] = calculated[0];
			settings.setMinX(range[0], scale);
		}
		if (range[1] == -Double.MAX_VALUE) {
			range[1] = calculated[1];
			settings.setMaxX(range[1], scale);
		}
		if (range[2] == Double.MAX_VALUE) {
			range[2] = calculated[2];
			settings.setMinY(range[2], scale);
		}
		if (range[3] == -Double.MAX_VALUE) {
			range[3] = calculated[3];
			settings.setMaxY(range[3], scale);
		}
	}

	protected final void setXRange(double min, double max, int scale) {
		settings.setMinX(min, scale);
		settings.setMaxX(max, scale);
	}

	protected final void setYRange(double min, double max, int scale) {
		settings.setMinY(min, scale);
		settings.setMaxY(max, scale);
	}
}
