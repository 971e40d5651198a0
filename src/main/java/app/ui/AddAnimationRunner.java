/*
 * Runnable that starts a batch of queued item additions for a ListItemAnimator. For each view
 * holder in the list it was given, it records the holder in the animator's pendingAdditions and
 * animates the holder's view to alpha 1 over the animator's addDuration, with a
 * FadeAnimatorListener attached. It then empties the batch and removes it from the animator's
 * additionsList.
 */
package app.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

final class AddAnimationRunner
    implements Runnable
{

    private ArrayList pending;
    private ListItemAnimator animator;

    // Starts the fade-in of every queued addition, then drops the finished batch.
    @Override
    public final void run()
    {
        ArrayList arraylist = pending;
        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            RecyclerView.ViewHolder viewholder;
            ListItemAnimator itemanimator;
            ViewPropertyAnimatorCompat viewpropertyanimatorcompat;
            viewholder = (RecyclerView.ViewHolder)iterator.next();
            itemanimator = animator;
            viewpropertyanimatorcompat = ViewCompat.animate(viewholder.itemView);
            itemanimator.pendingAdditions.add(viewholder);
            viewpropertyanimatorcompat.alpha(1.0f).setDuration(itemanimator.addDuration).setListener(new FadeAnimatorListener(itemanimator, viewholder, viewpropertyanimatorcompat)).start();
        } while(true);
        // The list is cleared only after the loop, which iterates this same list, has started
        // every animation.
        arraylist.clear();
        animator.additionsList.remove(arraylist);
    }

    AddAnimationRunner(ListItemAnimator x, ArrayList y)
    {
        animator = x;
        pending = y;
    }
}
