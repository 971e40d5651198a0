/*
 * Maps each dismissed list position to an order id through the dialog's adapter and deletes that
 * id's rates.
 */
package app.ui;

final class SelectedIdsListener implements ExpandablePanel.ItemSelectionCallback
{
    private ListDialogFragment presenter;

    SelectedIdsListener(ListDialogFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onDismiss(final int[] reverseSortedPositions)
    {

        for (int idx : reverseSortedPositions)
        {
            // Positions are resolved one at a time, in array order.
            long id = presenter.orderItemsAdapter.getItemId(idx);

            presenter.deleteOrderRates(id);
        }

    }

}
