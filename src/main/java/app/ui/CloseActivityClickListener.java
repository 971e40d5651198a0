/*
 * Click listener that finishes the Activity given to it, whichever view was clicked.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

final class CloseActivityClickListener implements View.OnClickListener {

    private Activity activity;

    CloseActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
