package app.ui;

import android.view.View;

/**
 * The reset button shown with a maintenance result: puts the screen back to the current mode so
 * the action can be run again.
 */
final class ResetClickListener implements View.OnClickListener {
    private final DbMaintenanceFragment fragment;

    ResetClickListener(DbMaintenanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        DbMaintenanceFragment.setMode(fragment, DbMaintenanceFragment.mode);
    }
}
