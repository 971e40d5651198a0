/*
 * Supplies the action mode callbacks for RegisterActivity: creation always succeeds, the menu is
 * never reported as changed, no item click is handled, and ending the mode clears the activity's
 * static action mode reference.
 */
package app.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import au.com.dradetro.android.espresso.RegisterActivity;

public final class ActionModeCallback2 implements ActionMode.Callback {
    private RegisterActivity activity;

    public ActionModeCallback2(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start; false would abort it.
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // The shared static field stops pointing at the ended mode.
        RegisterActivity.actionMode = null;
    }
}
