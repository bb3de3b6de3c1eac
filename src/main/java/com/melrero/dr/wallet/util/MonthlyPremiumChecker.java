/*
 * Runs one asynchronous premium check and reports the result through MonthlyPremiumCallback:
 * onPremiumChanged only when the server's answer differs from the stored flag, onNoChange
 * otherwise. On a change, the flag is stored first, then AppUtil.refreshEnabledFlag runs, then the
 * callback fires.
 */
package com.melrero.dr.wallet.util;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.PremiumResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server whether the user is a monthly premium member and keeps
 * PrefStore.isMonthlyPremium in step with the answer.
 */
public class MonthlyPremiumChecker {

    public interface MonthlyPremiumCallback {
        void onNoChange();

        void onPremiumChanged(PremiumResponse premium);
    }

    /**
     * A failed check leaves the stored flag as it is and reports no change.
     */
    public static void checkMonthlyPremium2(final MonthlyPremiumCallback callback) {
        DrWalletApi.getService().checkMonthlyPremium(new Callback<PremiumResponse>() {
            @Override
            public void success(PremiumResponse premium, Response response) {
                // A null body counts as no change, so only a real answer overwrites the flag. For
                // example, a stored true and a server true give onNoChange.
                if (premium == null || premium.isMonthlyPremium == PrefStore.isMonthlyPremium.get()) {
                    callback.onNoChange();
                    return;
                }
                PrefStore.isMonthlyPremium.put(premium.isMonthlyPremium);
                AppUtil.refreshEnabledFlag();
                callback.onPremiumChanged(premium);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onNoChange();
            }
        });
    }
}
