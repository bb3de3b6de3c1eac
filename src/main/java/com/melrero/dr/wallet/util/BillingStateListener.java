package com.melrero.dr.wallet.util;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import kotlin.jvm.internal.Intrinsics;

public final class BillingStateListener implements BillingClientStateListener {
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A nonzero code means setup failed. checkNotNull throws if that result has a null debug
        // message.
        if (billingResult.getResponseCode() != 0) {
            // The setup error is expected to carry a debug message.
            Intrinsics.checkNotNull(billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
