package app.ui;

import android.view.View;

final class CustomerIdClickListener implements View.OnClickListener {

    private long customerId;
    private ReceiptRowBinder owner;

    /**
     * The id is fixed when the listener is created, so clicks always act on that order.
     */
    CustomerIdClickListener(ReceiptRowBinder owner, long customerId) {
        this.owner = owner;
        this.customerId = customerId;
    }

    @Override
    public final void onClick(View v) {
        OrderListActivity.selectOrder(owner.parent, Long.toString(customerId), false, true);
    }
}
