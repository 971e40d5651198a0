/*
 * Handles register results from BillingHelper: for response 0 it asks the activity's
 * billingHelper, if present, to handle the purchase with the activity's purchaseListener, ignoring
 * any exception; other responses do nothing.
 */
package app.ui;

import au.com.dradetro.android.espresso.RegisterActivity;

public final class RegisterActivityListener implements BillingHelper.RegisterEventListener {
    
    private RegisterActivity activity;

    public RegisterActivityListener(RegisterActivity activity) {
         this.activity = activity;
    }
    
    @Override
    public final void onRegisterEvent(PurchaseResult result) {

		boolean success = result.response == 0;
		if (success) {
			if (activity.billingHelper == null) {
				return;
			}
			try {
                activity.billingHelper.handlePurchase(activity.purchaseListener);
			} catch (Exception e) {
				;
			}
		}
    }
}
