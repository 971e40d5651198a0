package app.ui;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Computes round tick values (steps of 1, 2, 5 or 10 times a power of ten) for a number axis.
 */
public final class AxisTicks {

    /** number formatter. */
    private static final NumberFormat numberFormat;

    // init
    static {
        numberFormat = NumberFormat.getNumberInstance();
    }

    /**
     * Find dynamic ticks on chart axis.
     * @param lower lower bound.
     * @param upper upper bound.
     * @param density density.
     * @return ticks
     */
    public static ArrayList<Double> computeTicks(final double lower, final double upper, final int density) {

        ArrayList<Double> ticks = new ArrayList<Double>();

        // ticks init
        if (density <= 0) {
            return ticks;
        }
        numberFormat.setMaximumFractionDigits(5);

        // base ticks
        double min;
        double max;
        double factor;
        if (Math.abs(lower - upper) < 1.0000000116860974e-07) {
            min = lower;
            max = lower;
            factor = 0.0;
        } else {
            boolean swap = false;
            if (lower > upper) {
                swap = true;
                min = upper;
                max = lower;
            } else {
                min = lower;
                max = upper;
            }

            double diff = Math.abs(min - max) / density;
            double tpow = (int) Math.floor(Math.log10(diff));
            factor = Math.pow(10, -tpow) * diff;
            if (factor > 5.0) {
                factor = 10.0;
            } else if (factor > 2.0) {
                factor = 5.0;
            } else if (factor > 1.0) {
                factor = 2.0;
            }

            factor *= Math.pow(10, tpow);
            min = Math.ceil(min / factor) * factor;
            max = Math.floor(max / factor) * factor;

            // descending axis: walk from the upper tick down
            if (swap) {
                double first = min;
                min = max;
                max = first;
                factor = -factor;
            }
        }

        // append ticks
        int size = (int) ((max - min) / factor) + 1;
        for (int tick = 0; tick < size; tick++) {
            double tick_value = min + tick * factor;
            try {
                tick_value = numberFormat.parse(numberFormat.format(tick_value)).doubleValue();
            } catch (ParseException e) {
                // ignore format errors
            }

            ticks.add(tick_value);
        }

        return ticks;

    }

}
