package app.ui;

import android.database.DataSetObserver;

public final class AdapterObserver extends DataSetObserver
{
    private ChartFactory.Callbacks callbacks;

    private AdapterObserver (ChartFactory.Callbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	/**
	 * The byte argument is ignored.
	 */
	public AdapterObserver (ChartFactory.Callbacks callbacks, byte unused)
	{
		this(callbacks);
	}

	@Override
	public void onChanged()
	{
		// Redraws only when there is content; invalidation always resets.
		if (callbacks.hasContent())
			callbacks.redraw();
	}

	@Override
	public void onInvalidated()
	{
		callbacks.reset();
	}
}
