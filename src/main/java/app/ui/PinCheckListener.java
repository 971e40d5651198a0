/*
 * Checks the PIN typed into PinActivity against the stored static pin. On a match it returns
 * RESULT_OK with the pending action and closes the activity. Each attempt is logged as passed or
 * failed.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

final class PinCheckListener implements View.OnClickListener {
    private PinActivity pinActivity;

    PinCheckListener(PinActivity pinActivity) {
        this.pinActivity = pinActivity;
    }

    @Override
    public final void onClick(View view) {
        // With no stored pin, or an empty one, a click does nothing and logs nothing.
        if (PinActivity.pin != null && PinActivity.pin.trim().length() > 0) {
            Editable oPin = pinActivity.pinEntry.getEditableText();
            String sPin   = oPin.toString();

            // Only the stored pin is trimmed, so a stored "1234 " accepts the entry "1234", while
            // an entry of " 1234" fails.
            if (sPin.equals(PinActivity.pin.trim())) {
                final String screen = pinActivity.screenName;
                final String pin    = PinActivity.pin;
                final Editable ed   = pinActivity.pinEntry.getEditableText();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("action", PinActivity.action);
                pinActivity.setResult(Activity.RESULT_OK, resultIntent);
                PinActivity.writeLog("Pin entered for access to " + PinActivity.actionLog);
                pinActivity.finish();
            } else {
                PinActivity.writeLog("Pin failed for access to " + PinActivity.actionLog);
            }
        }
    }
}
