/*
 * Runnable that shows the soft keyboard for an ItemsFragment view. It tries the method held by the
 * shared InputMethodHelper first and falls back to showSoftInput.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

// interface Runnable
final class ShowSoftInputRunnable implements Runnable {
    private ItemsFragment inputView;

    ShowSoftInputRunnable(ItemsFragment itemsFragment) {
        this.inputView = itemsFragment;
    }

    @Override
    // interface Runnable
    public final void run() {
        InputMethodManager imm = (InputMethodManager) this.inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            ItemsFragment.InputMethodHelper inputMethodHelper = ItemsFragment.inputMethodHelper;
            ItemsFragment view = this.inputView;
            // The stored method is called reflectively with (0, null); if it is absent or throws,
            // control falls through to the public showSoftInput call.
            if (inputMethodHelper.showSoftInputMethod != null) {
                try {
                    inputMethodHelper.showSoftInputMethod.invoke(imm, new Object[]{0, null});
                    return;
                } catch (Exception e) {
                }
            }
            imm.showSoftInput(view, 0);
        }
    }
}
