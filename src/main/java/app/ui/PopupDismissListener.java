/*
 * When the popup closes, detaches the global layout listener from the view tree of the anchor's
 * owner, so it no longer runs for a popup that is gone.
 */
package app.ui;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

//called when this popup window is closed
class PopupDismissListener implements PopupWindow.OnDismissListener {

    final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    final PopupSpinner.PopupView anchor;

    PopupDismissListener(PopupSpinner.PopupView popupView, ViewTreeObserver.OnGlobalLayoutListener listener) {
        anchor = popupView;
        layoutListener = listener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDismiss() {

        final ViewTreeObserver observer = anchor.owner.getViewTreeObserver();

        // getViewTreeObserver may return null, in which case there is nothing to remove.
        if (observer != null) {
            // This is the deprecated removal method, which is why the deprecation warning is
            // suppressed.
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }
}
