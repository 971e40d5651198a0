package app.ui;

import android.view.View;

/**
 * The printer icon of an order row: loads that order into the register and prints its receipt.
 */
final class PrintReceiptClickListener implements View.OnClickListener {
    private ReceiptRowBinder owner;
    private long orderId;

    PrintReceiptClickListener(ReceiptRowBinder owner, long orderId) {
        this.owner = owner;
        this.orderId = orderId;
    }

    @Override
    public final void onClick(View v) {
        OrderListActivity.selectOrder(owner.parent, Long.toString(orderId), false, false);
    }
}
