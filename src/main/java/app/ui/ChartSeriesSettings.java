package app.ui;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ChartSeriesSettings extends ChartStyle
{
	private HashMap labelsByValue;
	private LinkedHashMap labelsBySeries;
	private LinkedHashMap boundsBySeries;
	public double[] minX;
	public double[] maxX;
	public double[] minY;
	public double[] maxY;
	public boolean showXAxis;
	public String xLabel;
	public boolean showXLabels;
	public boolean showYAxis;
	private float axisWidth;
	public boolean showYLabels;
	private int gridColor;
	public Align labelAlign;
	public float textSize;
	private float leftMargin;
	public int xLabelCount;
	public int yLabelCount;
	private float topMargin;
	public Orientation orientation;
	public float lineWidth2;
	public int axisColor2;
	public String[] titles;
	public Align[] xAlign;
	public Align[] yAlign;
	public int[] seriesColors;
	public double startAngle;
	public int startIndex;
	private boolean fillEnabled;
	public float labelAngle;
	private double xOffset;
	private double yOffset;
	public int lineStyle;
	/** Number of scales (each with its own range) that the zoom and pan tools move. */
	public int scaleCount = 1;
	public boolean zoomXEnabled = true;
	public boolean zoomYEnabled = true;

	private ChartSeriesSettings(byte marker)
	{
		this.xLabel = "";
		this.textSize = 12.0F;
		this.xLabelCount = 5;
		this.yLabelCount = 5;
		this.orientation = Orientation.HORIZONTAL;
		this.labelsByValue = new HashMap();
		this.labelsBySeries = new LinkedHashMap();
		this.showXAxis = true;
		this.showXLabels = true;
		this.showYAxis = true;
		this.showYLabels = true;
		this.startAngle = 0.0D;
		this.startIndex = 0;
		this.boundsBySeries = new LinkedHashMap();
		this.axisWidth = 3.0F;
		this.gridColor = Color.argb(75, 200, 200, 200);
		this.labelAlign = Align.CENTER;
		this.leftMargin = 0.0F;
		this.topMargin = 0.0F;
		this.lineWidth2 = 2.0F;
		this.axisColor2 = -3355444;
		this.seriesColors = new int[]{-3355444};
		this.fillEnabled = true;
		this.labelAngle = -1.0F;
		this.xOffset = 0.0D;
		this.yOffset = 0.0D;
		this.lineStyle = 1;
		// Must run last: initDefaults replaces seriesColors and the bound arrays assigned above.
		this.initDefaults();
	}

	/**
	 * Constructor.
	 */
	public ChartSeriesSettings()
	{
		this((byte) 0);
	}

	/**
	 * Sets the defaults.
	 */
	private void initDefaults()
	{
		this.titles = new String[1];
		this.xAlign = new Align[1];
		this.yAlign = new Align[1];
		this.seriesColors = new int[1];
		this.minX = new double[1];
		this.maxX = new double[1];
		this.minY = new double[1];
		this.maxY = new double[1];

		// Runs once, for series 0 only; every per-series array has length 1, so any other
		// seriesIndex throws ArrayIndexOutOfBoundsException in the setters.
		for (int i = 0; i <= 0; ++i)
		{
			this.seriesColors[0] = -3355444;
			// Min starts at Double.MAX_VALUE and max at the most negative double; the setters
			// treat these values as "not set yet".
			this.minX[0] = Double.MAX_VALUE;
			this.maxX[0] = -1.7976931348623157E308D;
			this.minY[0] = Double.MAX_VALUE;
			this.maxY[0] = -1.7976931348623157E308D;
			// A separate copy of the initial bounds, kept per series in boundsBySeries.
			double[] bounds = new double[] { this.minX[0], this.maxX[0], this.minY[0], this.maxY[0] };
			this.boundsBySeries.put(Integer.valueOf(0), bounds);
			this.titles[0] = "";
			this.labelsBySeries.put(Integer.valueOf(0), new HashMap());
			this.xAlign[0] = Align.CENTER;
			this.yAlign[0] = Align.LEFT;
		}
	}

	/**
	 * Sets the min x.
	 *
	 * @param minX
	 * 		the min x
	 * @param seriesIndex
	 * 		the series index
	 */
	public final void setMinX(double minX, int seriesIndex)
	{
		// Only the first call for a series also writes into boundsBySeries; later calls change
		// just the field. For example, setMinX(2, 0) then setMinX(5, 0) leaves minX[0] at 5 and
		// the stored bound at 2.
		if (!(this.minX[seriesIndex] != Double.MAX_VALUE))
		{
			((double[]) this.boundsBySeries.get(Integer.valueOf(seriesIndex)))[0] = minX;
		}

		this.minX[seriesIndex] = minX;
	}

	/**
	 * Sets the max x.
	 *
	 * @param maxX
	 * 		the max x
	 * @param seriesIndex
	 * 		the series index
	 */
	public final void setMaxX(double maxX, int seriesIndex)
	{
		if (!(this.maxX[seriesIndex] != -1.7976931348623157E308D))
		{
			((double[]) this.boundsBySeries.get(Integer.valueOf(seriesIndex)))[1] = maxX;
		}

		this.maxX[seriesIndex] = maxX;
	}

	/**
	 * Sets the min y.
	 *
	 * @param minY
	 * 		the min y
	 * @param seriesIndex
	 * 		the series index
	 */
	public final void setMinY(double minY, int seriesIndex)
	{
		if (!(this.minY[seriesIndex] != Double.MAX_VALUE))
		{
			((double[]) this.boundsBySeries.get(Integer.valueOf(seriesIndex)))[2] = minY;
		}

		this.minY[seriesIndex] = minY;
	}

	/**
	 * Sets the max y.
	 *
	 * @param maxY
	 * 		the max y
	 * @param seriesIndex
	 * 		the series index
	 */
	public final void setMaxY(double maxY, int seriesIndex)
	{
		if (!(this.maxY[seriesIndex] != -1.7976931348623157E308D))
		{
			((double[]) this.boundsBySeries.get(Integer.valueOf(seriesIndex)))[3] = maxY;
		}

		this.maxY[seriesIndex] = maxY;
	}

	/**
	 * Put label.
	 *
	 * @param value
	 * 		the value
	 * @param label
	 * 		the label
	 */
	public final synchronized void putLabel(double value, String label)
	{
		// The key is boxed to Double and matched with Double.equals, so 0.0 and -0.0 are different
		// keys.
		this.labelsByValue.put(value, label);
	}

	/**
	 * Retrieves the label associated with a specific value.
	 *
	 * @param value the value
	 * @return the label
	 */
	public final synchronized String getLabel(Double value)
	{
		return (String) this.labelsByValue.get(value);
	}

	/**
	 * Returns the set of values associated to labels.
	 *
	 * @return the label keys
	 */
	public final synchronized Double[] getLabelKeys()
	{
		return (Double[]) this.labelsByValue.keySet().toArray(new Double[0]);
	}

	/**
	 * Retrieves the label associated with a value in the given series.
	 *
	 * @param value the value
	 * @param modSeries The series index.
	 * @return the label
	 */
	public final synchronized String getSeriesLabel(Double value, int modSeries)
	{
		// Only series 0 has a map; any other index gets null here and throws a
		// NullPointerException on the next line.
		Map series = (Map) this.labelsBySeries.get(modSeries);

		String value1 = (String) series.get(value);

		return value1;
	}

	/**
	 * Returns the set of values associated to labels in the given series.
	 *
	 * @param seriesIndex the series index
	 * @return the label keys
	 */
	public final synchronized Double[] getSeriesLabelKeys(int seriesIndex)
	{
		Map value = (Map) this.labelsBySeries.get(seriesIndex);

		Double[] results = (Double[]) value.keySet().toArray(new Double[0]);

		return results;
	}

	@Override
	public final boolean getVisible()
	{
		// Visible when either the X axis or the X labels are shown.
		return this.showXAxis || this.showXLabels;
	}

	@Override
	public final boolean getShowLabels()
	{
		// True when either the Y axis or the Y labels are shown.
		return this.showYAxis || this.showYLabels;
	}

	/**
	 * Possible Orientations: HORIZONTAL, VERTICAL
	 */
	public enum Orientation
	{
		HORIZONTAL(0), VERTICAL(90);
		public int angle = 0;

		Orientation(int angle)
		{
			this.angle = angle;
		}
	}
}
