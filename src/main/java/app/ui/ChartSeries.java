package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of named values, one slice each in a pie chart.
 */
public class ChartSeries implements Serializable {

	public String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public ChartSeries(String title) {
		this.title = title;
	}

	public synchronized void addValue(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public synchronized void clearSeries() {
		categories.clear();
		values.clear();
	}

	public synchronized int getItemCount() {
		return values.size();
	}

	public synchronized String getCategory(int index) {
		return categories.get(index);
	}

	public synchronized double getValue(int index) {
		return values.get(index);
	}
}
