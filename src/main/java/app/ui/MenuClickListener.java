/*
 * Moves the owning product list to page 1 when clicked.
 */
package app.ui;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {

    private ProductListFragment owner;

    MenuClickListener(final ProductListFragment owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        owner.changePage(1);
    }

}
