package app.ui;

import android.view.View;

/**
 * Listener forwarder which allows us to respond internally to focus changes
 *
 */
final class FocusChangeForwarder implements View.OnFocusChangeListener {
	private ItemsFragment itemsFragment;

	FocusChangeForwarder(ItemsFragment itemsFragment) {
		this.itemsFragment=itemsFragment;
	}
	/**
	 * The listener gets the fragment rather than the view, and nothing happens when none is
	 * registered.
	 */
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (itemsFragment.onFocusChangeListener!=null) {
			itemsFragment.onFocusChangeListener.onFocusChange(itemsFragment, hasFocus);
		}
		
	}
}
