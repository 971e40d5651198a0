package app.ui;

import android.app.Activity;
import android.view.View;

/**
 * Ends PinActivity with RESULT_CANCELED, so the guarded action does not run, and logs the refusal.
 */
final class PinCancelListener implements View.OnClickListener {
    private PinActivity pinActivity;

    PinCancelListener(PinActivity pinActivity) {
        this.pinActivity = pinActivity;
    }

    @Override
    public final void onClick(View view) {
        PinActivity.writeLog("Pin cancelled for access to " + PinActivity.actionLog);
        pinActivity.setResult(Activity.RESULT_CANCELED);
        pinActivity.finish();
    }
}
