package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The series an axis chart draws, in drawing order.
 */
public class SeriesDataset implements Serializable {

	private final List<DataSeries> series = new ArrayList<DataSeries>();

	public synchronized void addSeries(DataSeries dataSeries) {
		series.add(dataSeries);
	}

	public synchronized DataSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}
}
