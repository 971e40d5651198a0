package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import au.com.dradetro.android.espresso.RegisterActivity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's in-app billing helper. It binds the store's billing service (RemoteService), checks
 * that in-app items and subscriptions are supported, and loads the inventory of owned purchases
 * on a background thread (InventoryRefreshTask), handing it to the register on the main thread
 * (InventoryRefreshTask2).
 */
public final class BillingHelper {

    /**
     * Told once how setup ended: response 0 when the billing service answered and supports
     * in-app items.
     */
    public interface RegisterEventListener {
        void onRegisterEvent(PurchaseResult result);
    }

    /**
     * The register an inventory refresh reports to.
     */
    public static class BillingContext {
        final RegisterActivity activity;

        public BillingContext(RegisterActivity activity) {
            this.activity = activity;
        }
    }

    static final int API_VERSION = 3;
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int ERROR_REMOTE_EXCEPTION = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String STORE_PACKAGE = "com.android.vending";

    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String RESPONSE_DETAILS_LIST = "DETAILS_LIST";
    static final String REQUEST_ITEM_ID_LIST = "ITEM_ID_LIST";

    private Context context;
    private RemoteService service;
    private ServiceConnection connection;
    private boolean setupDone = false;
    private boolean subscriptionsSupported = false;

    /** Set once dispose() has run; a disposed helper posts no more results. */
    boolean disposed = false;
    /** True while an inventory refresh runs; only one runs at a time. */
    boolean operationInProgress = false;
    /** The name of the running operation, empty when none runs. */
    String currentOperation = "";

    public BillingHelper(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Binds the store's billing service. The listener hears the outcome on the main thread: the
     * service missing, or not supporting in-app billing, is a failed result.
     */
    public void startSetup(final RegisterEventListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("BillingHelper is already set up.");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) {
                    return;
                }
                service = RemoteService.RemoteServiceStub.asInterface(binder);
                if (service == null) {
                    listener.onRegisterEvent(new PurchaseResult(RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    int response = service.checkVersion(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != RESULT_OK) {
                        listener.onRegisterEvent(new PurchaseResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    response = service.checkVersion(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    subscriptionsSupported = response == RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onRegisterEvent(new PurchaseResult(ERROR_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onRegisterEvent(new PurchaseResult(RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onRegisterEvent(new PurchaseResult(RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service. Results of a refresh still running are dropped.
     */
    public void dispose() {
        setupDone = false;
        if (connection != null && service != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // Not bound any more
            }
        }
        disposed = true;
        service = null;
        connection = null;
    }

    /**
     * Refreshes the inventory on a background thread; the listener's register gets the result on
     * the main thread (InventoryRefreshTask2).
     */
    public void handlePurchase(BillingContext listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        checkSetupDone("refresh inventory");
        if (operationInProgress) {
            throw new IllegalStateException("Can't refresh inventory because another operation ("
                    + currentOperation + ") is in progress.");
        }
        currentOperation = "refresh inventory";
        operationInProgress = true;
        new Thread(new InventoryRefreshTask(this, listener, handler)).start();
    }

    /**
     * Asks the service for every owned item, and with querySkuDetails also for the details of
     * the owned SKUs. Throws IllegalStateException before setup.
     */
    Inventory loadInventory(boolean querySkuDetails) throws ServiceException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        try {
            Inventory inv = new Inventory();
            int response = queryPurchases(inv, ITEM_TYPE_INAPP);
            if (response != RESULT_OK) {
                throw new ServiceException(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                response = querySkuDetails(ITEM_TYPE_INAPP, inv);
                if (response != RESULT_OK) {
                    throw new ServiceException(response, "Error refreshing inventory (querying prices of items).");
                }
            }
            if (subscriptionsSupported) {
                response = queryPurchases(inv, ITEM_TYPE_SUBS);
                if (response != RESULT_OK) {
                    throw new ServiceException(response, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    response = querySkuDetails(ITEM_TYPE_SUBS, inv);
                    if (response != RESULT_OK) {
                        throw new ServiceException(response,
                                "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
            return inv;
        } catch (RemoteException e) {
            throw new ServiceException(ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new ServiceException(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Adds the owned items of one type, page by page, to the inventory.
     */
    private int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        String continueToken = null;
        do {
            Bundle ownedItems = service.queryWithArgs(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != RESULT_OK) {
                return response;
            }
            if (!ownedItems.containsKey(RESPONSE_ITEM_LIST) || !ownedItems.containsKey(RESPONSE_DATA_LIST)) {
                return ERROR_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_DATA_LIST);
            for (String purchaseData : purchaseDataList) {
                Purchase purchase = new Purchase(itemType, purchaseData);
                inv.purchases.put(purchase.sku, purchase);
            }
            continueToken = ownedItems.getString(RESPONSE_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
        return RESULT_OK;
    }

    /**
     * Adds the details of the owned SKUs of one type to the inventory. With nothing owned the
     * service is not asked.
     */
    private int querySkuDetails(String itemType, Inventory inv) throws RemoteException, JSONException {
        ArrayList<String> skuList = new ArrayList<String>();
        for (Object owned : inv.purchases.values()) {
            Purchase purchase = (Purchase) owned;
            if (purchase.itemType.equals(itemType)) {
                skuList.add(purchase.sku);
            }
        }
        if (skuList.isEmpty()) {
            return RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(REQUEST_ITEM_ID_LIST, skuList);
        Bundle skuDetails = service.queryWithBundle(API_VERSION, context.getPackageName(), itemType, querySkus);
        if (skuDetails == null || !skuDetails.containsKey(RESPONSE_DETAILS_LIST)) {
            int response = getResponseCodeFromBundle(skuDetails);
            return response != RESULT_OK ? response : ERROR_BAD_RESPONSE;
        }
        for (String json : skuDetails.getStringArrayList(RESPONSE_DETAILS_LIST)) {
            SkuDetails details = new SkuDetails(itemType, json);
            inv.skuMap.put(details.productId, details);
        }
        return RESULT_OK;
    }

    /**
     * A missing response code means OK, as the service leaves it out on success.
     */
    static int getResponseCodeFromBundle(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return b == null ? ERROR_BAD_RESPONSE : RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return ERROR_BAD_RESPONSE;
    }

    /**
     * Returns a readable description of a billing response code, e.g. "3:Billing Unavailable".
     */
    public static String getResponseDescription(int code) {
        String[] serviceMessages = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperMessages = ("0:OK/-1001:Remote exception during initialization/"
                + "-1002:Bad response received").split("/");
        if (code <= -1000) {
            int index = -1000 - code;
            return index < helperMessages.length ? helperMessages[index] : code + ":Unknown Helper Error";
        }
        if (code < 0 || code >= serviceMessages.length) {
            return code + ":Unknown";
        }
        return serviceMessages[code];
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("BillingHelper is not set up. Can't perform operation: " + operation);
        }
    }
}
