/*
 * Deletes a tax rate for each dismissed list position, mapping positions to row ids through the
 * owner's adapter.
 */
package app.ui;

final class ItemSelectionListener
        implements
            ExpandablePanel.ItemSelectionCallback {

    private DetailActivity owner;

    ItemSelectionListener(final DetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(int[] reverseSortedPositions) {
        // Positions arrive highest first, and each is turned into an adapter row id before
        // deletion.
        for (int position : reverseSortedPositions) {
            owner.deleteTaxRate(owner.adapter.getItemId(position));
        }
    }

}
