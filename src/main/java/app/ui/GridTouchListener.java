package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the product grid's touches to the fragment's gesture detector, so a sideways fling turns
 * the page. A fling is consumed; any other touch goes on to the grid, so taps still pick products.
 */
final class GridTouchListener implements View.OnTouchListener {
    private ProductListFragment fragment;

    GridTouchListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return fragment.gestureDetector.onTouchEvent(event);
    }
}
