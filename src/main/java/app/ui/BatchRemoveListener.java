/*
 * Counts down the owner's active dismiss animations as each one ends. When the last one ends, it
 * sorts the pending dismissals and reports all their positions in one onDismiss call. It then
 * restores each dismissed view's alpha, translation and height, and empties the pending list.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Collections;

// animation listener for batch removal of items.
final class BatchRemoveListener extends AnimatorListenerAdapter {

    private ExpandablePanel owner;
    private int position;

    BatchRemoveListener(ExpandablePanel n, int o){
        owner = n;
        position = o;
    }

    @Override
    public final void onAnimationEnd(Animator animator){
        // Several animations share this counter, so only the one that brings it to zero processes
        // the batch.
        owner.dismissCount--;
        if (owner.dismissCount == 0) {
            // No active animations, process all pending dismisses.
            Collections.sort(owner.pendingDismissals);

            int[] dismissPositions = new int[owner.pendingDismissals.size()];
            for (int i = owner.pendingDismissals.size() - 1; i >= 0; i--) {
                dismissPositions[i] = owner.pendingDismissals.get(i).position;
            }
            ListView listView = owner.listView;
            owner.callbacks.onDismiss(dismissPositions);

            ViewGroup.LayoutParams lp;
            for (ExpandablePanel.PendingDismiss pendingDismiss : owner.pendingDismissals) {
                // Reset view presentation
                pendingDismiss.view.setAlpha(1f);
                pendingDismiss.view.setTranslationX(0);
                lp = pendingDismiss.view.getLayoutParams();
                // The height is restored to the value given at construction.
                lp.height = position;
                pendingDismiss.view.setLayoutParams(lp);
            }

            owner.pendingDismissals.clear();
        }
    }
}
