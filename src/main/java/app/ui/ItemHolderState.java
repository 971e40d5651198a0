/*
 * Holds a view holder with its span index and span size, plus left and right insets that can only
 * be set through the full constructor. The nested class holds an attribute id array for styleable
 * lookup, with index constants into it.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;

public final class ItemHolderState {
    public int spanIndex;
    public int spanSize;
    public RecyclerView.ViewHolder holder;
    private int leftInset;
    private int rightInset;

    public static final class RecyclerViewAttrs {
        // attribute ids: android:orientation followed by the four RecyclerView attributes
        public final static int[] RecyclerView = new int[]{
            16842948,
                2130772031,
                2130772032,
                2130772033,
                2130772034
        };
        /**
         * The constants follow array position, not declaration order: spanCount is index 2 and
         * reverseLayout is index 3.
         */
        public final static int RecyclerView_android_orientation = 0;
        public final static int RecyclerView_layoutManager = 1;
        public final static int RecyclerView_reverseLayout = 3;
        public final static int RecyclerView_spanCount = 2;
        public final static int RecyclerView_stackFromEnd = 4;
    }

    public ItemHolderState() {
    }

    public ItemHolderState(RecyclerView.ViewHolder holder, int spanIndex, int spanSize, int leftInset, int rightInset) {
        this.holder = holder;
        this.spanIndex = spanIndex;
        this.spanSize = spanSize;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }
}
