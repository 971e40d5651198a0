/*
 * Item-click handler for a DropdownSpinner popup. It moves the spinner's selection to the clicked
 * position and forwards the click, with the adapter's item id, only if the spinner has an
 * item-click listener. It then dismisses the popup.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

class DropdownItemClickListener implements AdapterView.OnItemClickListener
{

	final DropdownSpinner.PopupHolder holder;
	final DropdownSpinner outer;

	DropdownItemClickListener(DropdownSpinner.PopupHolder holder, DropdownSpinner outer2)
	{
		this.holder = holder;
		outer = outer2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		holder.spinner.setSelection(position);
		if(holder.spinner.getOnItemClickListener()!=null)
		{
			holder.spinner.performItemClick(view,position,holder.adapter.getItemId(position));
		}
		holder.dismiss();
	}
}
