/*
 * Opens the picker for the owning list dialog through ListDialogFragment.openPicker when clicked.
 */
package app.ui;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

    private ListDialogFragment owner;

    ToggleClickListener(final ListDialogFragment owner) {
        this.owner = owner;
    }


    public final void onClick(View v) {

        ListDialogFragment.openPicker(owner);

    }

}
