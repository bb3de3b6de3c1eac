/*
 * Reports a share action to the wallet API behind a non-cancelable progress dialog, then shows the
 * outcome as a toast and forwards it to an optional ActionCallback. Only a share that earns a
 * nonzero increase also posts a CategoryChangedEvent on the default EventBus.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;

import callback.ActionCallback;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.SnsReward;

import de.greenrobot.event.EventBus;
import events.CategoryChangedEvent;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareUtil {
    public static void shareForPoints(Context context, String action, final ActionCallback callback) {
        DrWalletApi.getService().notifyShare(new SnsReward(action, "point_30"), new DrWalletApi.ProgressCallback<SnsReward.SnsRewardIncrease>(context, "しばらくお待ちください", false) {
            @Override
            public void onSuccess(SnsReward.SnsRewardIncrease result, Response response) {
                // An increase of 0 means nothing was credited, so no event is posted. The request
                // itself still succeeded, so callback.onSuccess runs in both branches.
                if (result.increase == 0) {
                    ToastHelper.showToast("シェアできるのはFacebook, Twitterそれぞれ一ヶ月に一回までです");
                } else {
                    ToastHelper.showToast("ポイントが付与されました");
                    EventBus.getDefault().post(new CategoryChangedEvent());
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RetrofitError error) {
                // Request failures are shown through ErrorHandler and reported as onFailure. No
                // toast from this class is shown and no event is posted.
                ErrorHandler.showError(error);

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
