/*
 * Deletes one department for each list position the swipe panel reports as dismissed, first
 * mapping each position to its adapter item id.
 */
package app.ui;

final class DismissIdsAdapter implements ExpandablePanel.ItemSelectionCallback {
	private DepartmentListActivity adapter;
	
	DismissIdsAdapter(DepartmentListActivity department) {
		this.adapter = department;
	}
	
	@Override
	public final void onDismiss(int[] ids) {
		
		
		for ( int id : ids) {
			
			adapter.deleteDepartment(adapter.adapter.getItemId(id));
			
		}
	}

}
