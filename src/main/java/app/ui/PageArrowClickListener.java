package app.ui;

import android.view.View;

/**
 * The left page arrow: any click moves the product list back one page.
 */
final class PageArrowClickListener implements View.OnClickListener {
    private ProductListFragment owner;

    PageArrowClickListener(final ProductListFragment owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        owner.changePage(0);
    }
}
