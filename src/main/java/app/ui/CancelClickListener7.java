/*
 * Click handler that finishes the owning EditItemActivity, closing the screen without saving
 * anything.
 */
package app.ui;

import android.view.View;

final class CancelClickListener7 implements View.OnClickListener
{
	private EditItemActivity owner;

	CancelClickListener7(EditItemActivity owner)
	{
		this.owner = owner;
	}

	public final void onClick(View v)
	{
		this.owner.finish();
	}
}
