package com.melrero.dr.wallet.util;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import kotlin.jvm.internal.Intrinsics;

public final class BillingStateListener implements BillingClientStateListener {
    private final PurchaseManager purchaseManager;

    public BillingStateListener(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A nonzero code means setup failed. checkNotNull throws if that result has a null debug
        // message.
        if (billingResult.getResponseCode() != 0) {
            // The setup error is expected to carry a debug message.
            Intrinsics.checkNotNull(billingResult.getDebugMessage());
        } else {
            // Connected: the purchases whose server report or consumption failed earlier are retried.
            try {
                purchaseManager.restorePendingPurchases();
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
