package app.ui;

import android.view.View;

/**
 * Finishes the given activity whichever view is clicked.
 */
final class CloseActivityClickListener implements View.OnClickListener {

    private BaseActivity activity;

    CloseActivityClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
