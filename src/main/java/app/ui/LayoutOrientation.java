/*
 * Abstract measurement helper over a LinearLayoutManager: subclasses supply the padding, space,
 * child-edge, measurement and child-offset operations, and share the manager and lastOffset.
 */
package app.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public abstract class LayoutOrientation
{
	protected LinearLayoutManager layoutManager;
	public int lastOffset;

	abstract public int getStartAfterPadding();

	abstract public int getDecoratedEnd(View view);

	abstract public int getTotalSpace();

	abstract public int getDecoratedMeasurement(View view);

	abstract public int getEndPadding();

	abstract public int getDecoratedMeasurementInOther(View view);

	abstract public int getMode();

	abstract public void offsetChildren(int offset);

	abstract public int getEndAfterPadding();

	abstract public int getDecoratedStart(View view);

	LayoutOrientation(LinearLayoutManager linearLayout, byte marker)
	{
		this(linearLayout);
	}

	private LayoutOrientation(LinearLayoutManager linearLayout)
	{
		// Only this path seeds lastOffset with Integer.MIN_VALUE; the public no-argument
		// constructor leaves it at 0 and layoutManager null.
		this.lastOffset = Integer.MIN_VALUE;
		this.layoutManager = linearLayout;
	}

	public LayoutOrientation()
	{
	}

}
