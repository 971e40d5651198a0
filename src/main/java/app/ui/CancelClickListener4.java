/*
 * Closes the table edit activity on any click, without setting a result or saving anything.
 */
package app.ui;

import android.view.View;

final class CancelClickListener4
        implements View.OnClickListener {

    private TableEditActivity activity;

    CancelClickListener4(TableEditActivity target) {
        activity = target;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
