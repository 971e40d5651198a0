/*
 * Asks the owning option panel to show or enable its date picker when clicked.
 */
package app.ui;

import android.view.View;

final class EnableOnClickListener implements View.OnClickListener {

    private OptionPanel owner;

    EnableOnClickListener(final OptionPanel owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        owner.showDatePicker(true);
    }

}
