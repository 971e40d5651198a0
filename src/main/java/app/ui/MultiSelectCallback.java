/*
 * Deletes every dismissed order: each list position in ids is mapped through orderAdapter to its
 * row id, which is passed to deleteOrder.
 */
package app.ui;

final class MultiSelectCallback implements ExpandablePanel.ItemSelectionCallback
{
	private OrderListActivity adapter;
	
	MultiSelectCallback(OrderListActivity adapter)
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
