/*
 * Declines to bind any column, so SimpleCursorAdapter uses its default text binding for every
 * view.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

final class NoOpViewBinder implements SimpleCursorAdapter.ViewBinder {

    private OptionPanel owner;

    NoOpViewBinder(OptionPanel owner) {
        this.owner = owner;
    }

    public final boolean setViewValue(View view, Cursor cursor,
            int columnIndex) {

        // False means the adapter binds this view itself.
        return false;
    }


}
