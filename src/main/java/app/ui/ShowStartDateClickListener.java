/*
 * Click listener that calls showDatePicker(true) on its DailyTotalsFragment;
 * ShowEndDateClickListener passes false.
 */
package app.ui;

import android.view.View;

final class ShowStartDateClickListener implements android.view.View.OnClickListener {
    private DailyTotalsFragment activity;

    ShowStartDateClickListener(DailyTotalsFragment activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.showDatePicker(Boolean.valueOf(true));
    }
}
