package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * The class that implements <code>OnTouchListener</code> for requesting focus
 * when the user touches the view.
 * 
 */
final class FocusOnTouchListener implements View.OnTouchListener {

    /*
     * The Activity to which this listener belongs.
     */
    private InventoryTransactionActivity owner;

    /**
     * The stored owner is not read by onTouch.
     */
    FocusOnTouchListener(InventoryTransactionActivity owner) {
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        /*
         * If the view is focusable and does not have focus then request
         * focus.
         */
        if (view.isFocusableInTouchMode() && !view.isFocused()) {

            /* Request focus on the view. */
            view.requestFocus();
        }

        /* Default action for other listeners. */
        return false;
    }

}
