/*
 * Accessibility delegate for RecyclerView item views. When node info is built, it adds collection
 * item info for an item whose holder passes the checks. Action handling goes to the base delegate
 * first.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// class AccessibilityDelegateCompat
public final class RecyclerAccessibilityDelegate extends AccessibilityDelegateCompat {
    private RecyclerHost host;

    RecyclerAccessibilityDelegate(RecyclerHost host) {
        this.host = host;
    }

    @Override
    // class AccessibilityDelegateCompat
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        RecyclerView recyclerView = this.host.recyclerView;
        // only while the view is ready and no updates are pending
        if (recyclerView.ʻ && recyclerView.ˋ.ˊ.size() <= 0 && this.host.recyclerView.ᐝ != null) {
            RecyclerView.LayoutManager layout = this.host.recyclerView.ᐝ;
            RecyclerView.ViewHolder vh = RecyclerView.ˋ(host);
            // Holders with bit 8 of ʽ set, and item views that the layout manager's ChildHider
            // lists as hidden, get no collection info.
            if (vh != null && (vh.ʽ & 8) == 0) {
                ChildHider childHider = layout.ˋ;
                View itemView = vh.itemView;
                if (!childHider.hiddenViews.contains(itemView)) {
                    // Every item reports row 0 with row and column spans of 1. The column index
                    // comes from LayoutManager.ˊ only when ˎ() holds; otherwise it is 0.
                    info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                            0, 1, layout.ˎ() ? RecyclerView.LayoutManager.ˊ(host) : 0, 1, false, false));
                }
            }
        }
    }

    @Override
    // class AccessibilityDelegateCompat
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Success is reported only when the base delegate handles the action; every other path
        // returns false.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        RecyclerView recyclerView = this.host.recyclerView;
        if (recyclerView.ʻ && recyclerView.ˋ.ˊ.size() <= 0 && this.host.recyclerView.ᐝ != null) {
            return false;
        }
        return false;
    }
}
