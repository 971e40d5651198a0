package app.ui;

final class MultiSelectCallback implements ExpandablePanel.ItemSelectionCallback
{
	private CustomerActions adapter;
	
	MultiSelectCallback(CustomerActions adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onDismiss(int[] ids)
	{
		for (int i : ids)
		{
			adapter.deleteOrder(adapter.orderAdapter.getItemId(i));
		}
	}
}
