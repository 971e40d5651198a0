/*
 * Turns on graph mode in the owning fragment when clicked.
 */
package app.ui;

import android.view.View;

final class ReportClickListener implements View.OnClickListener {
    private ProductTotalsFragment2 owner;

    ReportClickListener(ProductTotalsFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.setGraphMode(true);
    }
}
