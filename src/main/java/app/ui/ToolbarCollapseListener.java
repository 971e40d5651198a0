/*
 * Collapses the toolbar's expanded action view when clicked. It reads toolBar.ʽ.ˊ and calls
 * collapseActionView on it only when both are non-null; otherwise the click does nothing.
 */
package app.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

public final class ToolbarCollapseListener implements View.OnClickListener {
    private Toolbar toolbar;

    public ToolbarCollapseListener(Toolbar _toolbar) {
        toolbar = _toolbar;
    } //public

    public final void onClick(View view) {
        CollapsibleMenuItem collapseItem = null;
        Toolbar toolBar = toolbar;
        // Each link in the chain is checked, so a toolbar without that item ignores the click.
        if (toolBar.ʽ != null) {
            collapseItem = toolBar.ʽ.ˊ;
        }
        if (collapseItem != null) {
            collapseItem.collapseActionView();
        } //if
    } //onClick
} //ToolbarCollapseListener
