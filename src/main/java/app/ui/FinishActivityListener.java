/*
 * Click listener that only finishes its MiscProductActivity; it sets no result, so the form closes
 * without returning an item.
 */
package app.ui;

import android.view.View;

// interface View.OnClickListener
final class FinishActivityListener implements View.OnClickListener {
    private MiscProductActivity activity;

    FinishActivityListener(MiscProductActivity formHost) {
        this.activity = formHost;
    }

    @Override
    // interface View.OnClickListener
    public final void onClick(View v) {
        this.activity.finish();
    }
}
