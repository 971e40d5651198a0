/*
 * Holds one selectable choice: an integer code, a display label and a selected flag.
 */
package app.ui;

public final class LabeledOption
{
	public int code;
	public boolean selected;
	public String label;

	public LabeledOption(int code, boolean selected, String label)
	{
		this.selected = false;
		this.label = label;
		this.code = code;
		this.selected = selected;
	}

}
