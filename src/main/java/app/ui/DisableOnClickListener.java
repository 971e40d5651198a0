/*
 * Asks the owning option panel to hide or disable its date picker when clicked.
 */
package app.ui;

import android.view.View;

final class DisableOnClickListener implements View.OnClickListener {

    private OptionPanel owner;

    DisableOnClickListener(OptionPanel owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        owner.showDatePicker(false);
    }

}
