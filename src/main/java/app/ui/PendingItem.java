/*
 * Holds a text entry that starts out active, with a private position set to 0.
 */
package app.ui;

public final class PendingItem
{
	public boolean active;
	public String text;
	private int position;

	public PendingItem(String text)
	{
		this.active = false;
		this.text = text;
		this.position = 0;
		this.active = true;
	}

}
