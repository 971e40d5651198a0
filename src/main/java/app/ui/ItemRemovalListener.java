/*
 * Deletes every dismissed row. Each position is turned into an adapter item id, and that id is
 * passed to deleteCategory, one at a time in array order.
 */
package app.ui;

final class ItemRemovalListener implements ExpandablePanel.ItemSelectionCallback {
    private MenuCategoryListActivity owner;

    ItemRemovalListener(MenuCategoryListActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(int[] positions) {
        for (int pos : positions) {
            long id = owner.categoryAdapter.getItemId(pos);
            owner.deleteCategory(id);
        }
    }
}
