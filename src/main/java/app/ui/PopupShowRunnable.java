/*
 * Shows a list popup again when its drop-down list has more items than visible child rows and at
 * most maxExpandedItems rows are shown.
 */
package app.ui;

import android.widget.PopupWindow;

public final class PopupShowRunnable implements Runnable {

    private final ListPopups.ViewCallback popup;

    private PopupShowRunnable(final ListPopups.ViewCallback popup) {
        this.popup = popup;
    }

    /**
     * The byte argument is ignored; this only forwards to the private constructor.
     */
    public PopupShowRunnable(ListPopups.ViewCallback popup, byte unused) {
        this(popup);
    }

    @Override
    public final void run() {
      if (ListPopups.ViewCallback.getDropDownList(popup) != null &&
          ListPopups.ViewCallback.getDropDownList(popup).getCount() > ListPopups.ViewCallback.getDropDownList(popup).getChildCount() &&
          ListPopups.ViewCallback.getDropDownList(popup).getChildCount() <= popup.maxExpandedItems) {
        ListPopups.ViewCallback.getPopupWindow(popup).setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.show();
      }
    }

}
