/*
 * On dismiss, deletes the unit of measure behind each selected position that ExpandablePanel
 * reports.
 */
package app.ui;

final class ItemRemoveListener implements ExpandablePanel.ItemSelectionCallback {

    private UnitOfMeasureListActivity activity;

    ItemRemoveListener(UnitOfMeasureListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(int[] listSelection) {
        for (int i : listSelection) {
            // Each position is turned into a row id through the adapter before deletion.
            activity.deleteUnit(activity.adapter.getItemId(i));
        }
    }
}
