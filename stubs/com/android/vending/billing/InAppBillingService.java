package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import app.ui.RemoteService;

import java.util.ArrayList;

/**
 * Stand-in for the store's in-app billing service (the app binds it through
 * app.ui.RemoteService). It answers as a store in which this app has no purchases: billing is
 * supported, nothing is owned, nothing can be bought or consumed. It never answers paid.
 * Under Robolectric the host registers an instance as the binder the billing bind intent reaches.
 */
public class InAppBillingService extends RemoteService.RemoteServiceStub {

    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** In-app items and subscriptions are supported from API version 3 on. */
    @Override
    public int checkVersion(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? RESULT_OK : RESULT_ITEM_UNAVAILABLE;
    }

    /** The owned items of a type: always none. */
    @Override
    public Bundle queryWithArgs(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", RESULT_OK);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return owned;
    }

    /** Details of the asked SKUs: the store lists none. */
    @Override
    public Bundle queryWithBundle(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle details = new Bundle();
        details.putInt("RESPONSE_CODE", RESULT_OK);
        details.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return details;
    }

    /** A buy intent: no item can be bought here. */
    @Override
    public Bundle queryWithStrings(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        return buy;
    }

    /** Consuming a purchase: nothing is owned. */
    @Override
    public int sendCommand(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
