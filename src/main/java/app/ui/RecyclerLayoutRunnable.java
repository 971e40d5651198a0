/*
 * Runnable bound to one RecyclerView. When the view's ˍ field is non-null it calls ˊ on it, then
 * passes the view to RecyclerView.ˎ.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;

public final class RecyclerLayoutRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        if(recyclerView.ˍ != null)
            recyclerView.ˍ.ˊ();
        RecyclerView.ˎ(recyclerView);
    }

    private RecyclerView recyclerView;

    public RecyclerLayoutRunnable(RecyclerView recyclerview)
    {
        recyclerView = recyclerview;
    }
}
