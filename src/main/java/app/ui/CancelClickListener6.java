/*
 * Handles a click by setting PinActivity's result to RESULT_CANCELED and then finishing it, so the
 * caller receives a cancelled result.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

final class CancelClickListener6 implements View.OnClickListener {
    private PinActivity activity;

    CancelClickListener6(PinActivity pinActivity) {
        activity = pinActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
