/*
 * Keeps a ListPopupWindow in step with its adapter: a data change re-shows a popup that is already
 * showing, and invalidation dismisses it.
 */
package app.ui;

import android.database.DataSetObserver;
import android.support.v7.widget.ListPopupWindow;

public final class AdapterObserver extends DataSetObserver
{
    private ListPopupWindow callbacks;

    private AdapterObserver (ListPopupWindow callbacks)
	{
		this.callbacks = callbacks;
	}

	/**
	 * The byte argument is ignored; it only gives this public constructor a signature distinct
	 * from the private one.
	 */
	public AdapterObserver (ListPopupWindow callbacks, byte unused)
	{
		this(callbacks);
	}

	@Override
	public void onChanged()
	{
		// Shows again only while showing; invalidation always dismisses.
		if (callbacks.isShowing())
			callbacks.show();
	}

	@Override
	public void onInvalidated()
	{
		callbacks.dismiss();
	}
}
