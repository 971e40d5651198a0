package app.ui;

/**
 * 0x80000000 (Integer.MIN_VALUE) passed as an index means leave that bound unchanged.
 */
public final class RangeSelection {

	public RangeSelection() {
		start = 0;
		end = 0;
		lastStart = 0x80000000;
		lastEnd = 0x80000000;
		initialStart = 0;
		initialEnd = 0;
		reversed = false;
		rangeSet = false;
	}

    public final void setRange(int startIdx, int endIdx) {
        lastStart = startIdx;
        lastEnd = endIdx;
        rangeSet = true;
        // When reversed, the bounds swap: setRange(2, 5) gives start 5 and end 2. lastStart and
        // lastEnd keep the arguments unswapped, even MIN_VALUE.
        if (reversed) {
            if (endIdx != 0x80000000)
                start = endIdx;
            if (startIdx != 0x80000000)
                end = startIdx;
            return;
        }
        if (startIdx != 0x80000000)
            start = startIdx;
        if (endIdx != 0x80000000)
            end = endIdx;
        return;
    }

	/**
	 * Leaves reversed, lastStart and lastEnd unchanged.
	 */
	public final void resetRange(int startIdx, int endIdx) {
		rangeSet = false;
		if (startIdx != 0x80000000) {
			initialStart = startIdx;
			start = startIdx;
		}
		if (endIdx != 0x80000000) {
			initialEnd = endIdx;
			end = endIdx;
		}
	}

	public int start;
	public int end;

	public int lastStart;  //start passed to setRange
	public int lastEnd;  //end passed to setRange

	public int initialStart;  //start passed to resetRange
	public int initialEnd;  //end passed to resetRange

	public boolean reversed;  //setRange swaps start and end
	public boolean rangeSet;  //true after setRange, false after resetRange

}
