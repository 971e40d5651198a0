/*
 * Forwards a click to the owning list dialog so that it creates a new order.
 */
package app.ui;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {

    private ListDialogFragment owner;

    ActionClickListener2(final ListDialogFragment owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        owner.createNewOrder();

    }

}
