package app.ui;

import android.view.View;

/**
 * The email icon of an order row: loads that order into the register and sends its receipt as a
 * PDF.
 */
final class EmailReceiptClickListener implements View.OnClickListener {
    private ReceiptRowBinder owner;
    private long orderId;

    EmailReceiptClickListener(ReceiptRowBinder owner, long orderId) {
        this.owner = owner;
        this.orderId = orderId;
    }

    @Override
    public final void onClick(View v) {
        OrderListActivity.selectOrder(owner.parent, Long.toString(orderId), true, false);
    }
}
