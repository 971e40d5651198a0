package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The subscription state comes from the store's billing service through BillingHelper: the
 * stand-in store answers unpaid, and only this test's own store answers paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** A store in which the app owns the monthly subscription: test code only. */
    static final class PaidStore extends InAppBillingService {
        @Override
        public Bundle queryWithArgs(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = super.queryWithArgs(apiVersion, packageName, type, continuationToken);
            if ("subs".equals(type)) {
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                        new ArrayList<String>(Collections.singletonList("subscription_monthly_002")));
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Collections.singletonList(
                        "{\"productId\":\"subscription_monthly_002\",\"purchaseTime\":1700000000000,"
                                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}")));
            }
            return owned;
        }
    }

    @Before
    public void clearLicence() {
        RegisterActivity.licenseType = 0;
        RegisterActivity.accountId = "";
        RegisterActivity.resultCode = 0;
        RegisterActivity.diagnosticsOut.clear();
    }

    /** The host's part: the device's store answers the billing bind intent with this binder. */
    static void installStore(IBinder store) {
        Intent bind = new Intent(BillingHelper.BIND_ACTION).setPackage(BillingHelper.STORE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(BillingHelper.STORE_PACKAGE, InAppBillingService.class.getName()), store);
    }

    /** Starts the register and waits for the inventory refresh to report to it. */
    static RegisterActivity startRegister() throws InterruptedException {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        for (int i = 0; i < 500 && !RegisterActivity.diagnosticsOut.containsKey(12); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(RegisterActivity.diagnosticsOut.containsKey(12));
        return register;
    }

    static String aboutText(RegisterActivity register) {
        shadowOf(register).clickMenuItem(R.id.menu_about);
        ShadowLooper.idleMainLooper();
        DialogFragment about = (DialogFragment) register.getFragmentManager().findFragmentByTag("about");
        return ((TextView) about.getDialog().findViewById(R.id.version)).getText().toString();
    }

    @Test
    public void unpaidStoreKeepsTheOrderLimitAndAboutSaysSo() throws Exception {
        installStore(new InAppBillingService());
        RegisterActivity register = startRegister();

        assertEquals(0, RegisterActivity.licenseType);
        assertEquals(50, RegisterActivity.orderLimit);
        assertTrue(aboutText(register).contains("No Active Subscription Found."));
    }

    @Test
    public void paidAnswerLiftsTheOrderLimit() throws Exception {
        installStore(new PaidStore());
        RegisterActivity register = startRegister();

        assertEquals(1, RegisterActivity.licenseType);
        assertEquals(0, RegisterActivity.orderLimit);
        String about = aboutText(register);
        assertTrue(about, about.contains("Active Monthly Subscription."));
        assertTrue(about, about.contains("Order Number: subscription_monthly_002"));
    }
}
