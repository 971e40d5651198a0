/*
 * Stores one named series of (x, y) points in a map sorted by x, and keeps running min/max bounds
 * on both axes as points arrive. addPoint inserts a point and widens the bounds. getRange returns
 * a sorted view between two x values, which can be widened by one neighbouring point on each side.
 * The public methods that touch the points are synchronized on the instance.
 */
package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

public final class DataSeries implements Serializable {

    public String title;

    /**
     * Keyed by x, valued by y; the keys stay unique because addPoint shifts a duplicate x.
     */
    public final DoubleTreeMap<Double, Double> points = new DoubleTreeMap<Double, Double>();

    /**
     * Sentinels that any real point replaces on its first update; an empty series keeps min above
     * max on both axes.
     */
    public double minX = Double.MAX_VALUE;
    public double maxX = -Double.MAX_VALUE;
    public double minY = Double.MAX_VALUE;
    public double maxY = -Double.MAX_VALUE;

    public ArrayList labels = new ArrayList();
    private int flags;
    public final DoubleTreeMap<Double, Double> sortedPoints = new DoubleTreeMap<Double, Double>();

    public DataSeries(String name) {
        this(name, (byte) 0);
    }

    /**
     * The byte argument is not used; points is still empty here, so recomputeBounds only resets
     * the bounds to the sentinels.
     */
    private DataSeries(String name, byte initialPagesize) {
        title = name;
        flags = 0;
        recomputeBounds();
    }

    private void recomputeBounds() {
        minX = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;

        int pos = 0;
        for (int len = size(); pos < len; ++pos) {
            updateBounds(keyAt(pos), valueAt(pos));
        }
    }

    private void updateBounds(double x, double y) {
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    /**
     * An x that already exists is shifted up to the next double until free, so no point overwrites another.
     */
    public synchronized void addPoint(double x, double y) {
        // With 1.0 already present, adding (1.0, 5) stores y 5 at Math.nextUp(1.0), the next
        // double above 1.0, and repeats until it finds a free key.
        while (points.get(x) != null) {
            x = Math.nextUp(x);
        }
        points.put(x, y);
        updateBounds(x, y);
    }

    private synchronized double keyAt(int index) {
        return (Double) points.keys.get(index);
    }

    public synchronized double valueAt(int index) {
        return points.get(points.keys.get(index));
    }

    /**
     * Without star this is the SortedMap subMap: from inclusive, to exclusive.
     */
    public synchronized SortedMap<Double, Double> getRange(double from, double to, boolean star) {
        if (star) {
            // headMap excludes from, so its last key is the nearest point below the range. From
            // moves down to it, which adds one point on the left.
            final SortedMap<Double, Double> headMap = points.headMap(from);
            if (!headMap.isEmpty()) {
                from = headMap.lastKey();
            }
            // With keys 1, 2, 3, 4, from 2 and to 3, from becomes 1 and tailMap(3) is {3, 4}, so
            // to becomes 4 and the result holds 1, 2 and 3.
            final SortedMap<Double, Double> tailMap = points.tailMap(to);
            if (!tailMap.isEmpty()) {
                Iterator sortedKeys = tailMap.keySet().iterator();
                Double firstKey = (Double) sortedKeys.next();
                if (sortedKeys.hasNext()) {
                    to = ((Double) sortedKeys.next()).doubleValue();
                } else {
                    // When only one key lies at or above to, nextUp moves the exclusive upper
                    // bound just past that key so the result still includes it.
                    to = Math.nextUp(firstKey.doubleValue());
                }
            }
        }
        return points.subMap(from, to);
    }

    public synchronized int size() {
        return points.size();
    }

}
