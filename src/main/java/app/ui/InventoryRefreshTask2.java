/*
 * Runs after an inventory query and picks one of three fixed subscription purchases. If the checks
 * pass, it records that purchase's SKU, time, state and a license type in RegisterActivity's
 * static fields. It also saves an encoded summary and the account id to shared preferences.
 * Finally it refreshes the options menu and stores a log line in the diagnostics map.
 */
package app.ui;

import android.content.SharedPreferences;

import au.com.dradetro.android.espresso.RegisterActivity;
import o.Ⅼ;

final class InventoryRefreshTask2 implements Runnable {
    private InventoryRefreshTask holder;
    private PurchaseResult result;
    private Inventory inventory;

    InventoryRefreshTask2(InventoryRefreshTask holder, PurchaseResult result,
                          Inventory inv) {
        this.holder = holder;
        this.result = result;
        this.inventory = inv;
    }

    @Override
    public void run() {
        // Cleared when the helper is missing, the query failed or no purchase was found
        boolean initializedAPI = true;
        String logMessage = "";

        String TAG = RegisterActivity.getTag(holder.listener.activity);
        if (holder.listener.activity.billingHelper == null) {
            TAG = RegisterActivity.getTag(holder.listener.activity);
            logMessage = logMessage + "mHelper returnegd NULL ";
            initializedAPI = false;
        }

        // A nonzero response marks the query as failed, but processing still continues.
        if (result.response != 0) {
            TAG = RegisterActivity.getTag(holder.listener.activity);
            logMessage = logMessage + "Inventory query error ";
            initializedAPI = false;
        }

        // This text is appended on every path, even after the error messages above.
        TAG = RegisterActivity.getTag(holder.listener.activity);
        logMessage = logMessage + "Query inventory successful ";

        Purchase annualPurchase;
        Purchase monthlyPurchase;
        Purchase annualPurchase2;

        try {
            monthlyPurchase = (Purchase) inventory.purchases
                    .get("subscription_monthly_002");
            annualPurchase = (Purchase) inventory.purchases.get("subscription_annual_001");
            annualPurchase2 = (Purchase) inventory.purchases.get("subscription_annual_002");
        } catch (Exception e) {
            TAG = RegisterActivity.getTag(holder.listener.activity);
            // This early exit skips the menu refresh and the diagnostics entry at the end of run.
            return;
        }

        // The flag is true only when the monthly purchase exists and isFieldEmpty accepts it. It
        // is stored in annualAvailable.
        boolean subscriptionsSupported = (monthlyPurchase != null && RegisterActivity
                .isFieldEmpty(monthlyPurchase));

        holder.listener.activity.annualAvailable = subscriptionsSupported;
        // The log shows the SKU of the first purchase present, checked in the order monthly,
        // annual_001, annual_002. The flag is cleared only when all three are absent.
        if (monthlyPurchase != null) {
            TAG = RegisterActivity.getTag(holder.listener.activity);
            logMessage = logMessage + "o  " + monthlyPurchase.sku;
        } else if (annualPurchase != null) {
            logMessage = logMessage + "o  " + annualPurchase.sku;
        } else if (annualPurchase2 != null) {
            logMessage = logMessage + "o  " + annualPurchase2.sku;
        } else if (monthlyPurchase == null && annualPurchase == null
                && annualPurchase2 == null) {
            TAG = RegisterActivity.getTag(holder.listener.activity);
            logMessage = logMessage + "purchase info null";
            initializedAPI = false;
        }

        Boolean hasAnnualSubscription = (annualPurchase != null && RegisterActivity
                .isFieldEmpty(annualPurchase));
        Boolean hasAnnual2Subscription = (annualPurchase2 != null && RegisterActivity
                .isFieldEmpty(annualPurchase2));

        if (initializedAPI) {

            // Any one of the three purchase flags turns inForeground on.
            holder.listener.activity.inForeground = holder.listener.activity.annualAvailable || hasAnnualSubscription || hasAnnual2Subscription;

            if (holder.listener.activity.inForeground) {

                RegisterActivity.deadline = 0L;

                TAG = RegisterActivity.getTag(holder.listener.activity);
                logMessage = logMessage + "setting c";

                try {
                    if (initializedAPI) {
                        // The purchases are tried in priority order monthly, annual_001,
                        // annual_002, giving licenseType 1, 2 or 3.
                        if (holder.listener.activity.annualAvailable) {
                            RegisterActivity.accountId = monthlyPurchase.sku;
                            RegisterActivity.sessionStart = monthlyPurchase.purchaseTime;
                            RegisterActivity.resultCode = monthlyPurchase.purchaseState;
                            RegisterActivity.licenseType = 1;
                        } else if (hasAnnualSubscription) {
                            RegisterActivity.accountId = annualPurchase.sku;
                            RegisterActivity.sessionStart = annualPurchase.purchaseTime;
                            RegisterActivity.resultCode = annualPurchase.purchaseState;
                            RegisterActivity.licenseType = 2;
                        } else if (hasAnnual2Subscription) {
                            RegisterActivity.accountId = annualPurchase2.sku;
                            RegisterActivity.sessionStart = annualPurchase2.purchaseTime;
                            RegisterActivity.resultCode = annualPurchase2.purchaseState;
                            RegisterActivity.licenseType = 3;
                        }

                        // The summary is startTime, annualAvailable and inForeground joined by
                        // commas, for example "123,true,true".
                        String str = (Long.toString(RegisterActivity.getStartTime()) + "," + holder.listener.activity.annualAvailable + "," + holder.listener.activity.inForeground);
                        SharedPreferences.Editor editor = RegisterActivity.preferences.edit();
                        String encoded;
                        try {
                            // The summary is passed to a static method looked up reflectively
                            // through the dynamic loader, and that method's return value is
                            // stored.
                            encoded = (String) Ⅼ.DynamicLoader.lookupClass("o.\u216c").getMethod("\u02ca", new Class[] { String.class }).invoke(null, new Object[] {str});
                        } catch (Throwable localThrowable) {
                            // The cause of the reflective failure is rethrown unchecked. If it is
                            // an Exception, the catch below logs it and writes to the cache.
                            throw sneakyThrow(localThrowable.getCause());
                        }
                        editor.putString("mQ", encoded).commit();
                        RegisterActivity.preferences.edit()
                                .putString("mSubId", RegisterActivity.accountId)
                                .commit();
                    }


                    logMessage = logMessage + "mO " + RegisterActivity.accountId
                            + " CT " + RegisterActivity.getStartTime() + " pty " + RegisterActivity.licenseType + " pT " + RegisterActivity.sessionStart + " pS " + RegisterActivity.resultCode;

                    TAG = RegisterActivity.getTag(holder.listener.activity);
                    String accountId = RegisterActivity.accountId;
                    RegisterActivity.getStartTime();
                    long sessionStart = RegisterActivity.sessionStart;
                    int resultCode = RegisterActivity.resultCode;
                    TAG = RegisterActivity.getTag(holder.listener.activity);
                    RegisterActivity.preferences.getString("mQ", "fail");

                    // A purchase state of 1 shows a cancellation toast.
                    if (RegisterActivity.resultCode == 1)
                        RegisterActivity.showToast(
                                holder.listener.activity,
                                "Subscription has been cancelled, did you update your card details? ");


                } catch (Exception e) {
                    e.printStackTrace();
                    logMessage = logMessage + "catch on writing cache";
                }
            }
        }

        holder.listener.activity.invalidateOptionsMenu();
        // Diagnostics slot 12 holds the concatenated log for this refresh.
        RegisterActivity.diagnosticsOut.put(12, "mS " + logMessage);

    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable propagates without
        // being wrapped.
        throw (T) thrown;
    }
}
