/*
 * Click listener that calls showDatePicker(false) on its DailyTotalsFragment;
 * ShowStartDateClickListener passes true.
 */
package app.ui;

import android.view.View;

final class ShowEndDateClickListener implements android.view.View.OnClickListener {
    private DailyTotalsFragment activity;

    ShowEndDateClickListener(DailyTotalsFragment activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.showDatePicker(Boolean.valueOf(false));
    }
}
