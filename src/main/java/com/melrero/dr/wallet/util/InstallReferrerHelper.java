package com.melrero.dr.wallet.util;

import E6.h_2;
import E6.i_2;
import S6.m_2;

import android.content.Context;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public final class InstallReferrerHelper {
    static final public InstallReferrerHelper INSTANCE = new InstallReferrerHelper();

    public InstallReferrerHelper() {
    }

    public static final InstallReferrerClient getClient(h_2 lazyClient) {
        return unwrapClient(lazyClient);
    }

    public static final InstallReferrerClient createClient(Context context) {
        return InstallReferrerClient.d(context).a();
    }

    /**
     * The client is created lazily inside the holder; the listener reads the same holder so it
     * sees the same client instance.
     */
    public static final void requestInstallReferrer(Context context) {
        m_2.e(context, "context");
        h_2 lazyClient = i_2.a(() -> createClient(context));

        InstallReferrerClient client = InstallReferrerHelper.unwrapClient(lazyClient);
        if (client != null) {
            client.e(new InstallReferrerStateListener() {
                public void onInstallReferrerServiceDisconnected() {
                }

                // Only an OK response is handled; other codes and disconnects leave the client
                // open.
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        ReferrerDetails referrerDetails = null;

                        InstallReferrerClient client = getClient(lazyClient);
                        if (client != null) {
                            referrerDetails = client.b();
                        }

                        Bundle bundle = new Bundle();
                        // A null details object still logs, with a null install_referrer value.
                        bundle.putString("install_referrer", referrerDetails != null ? referrerDetails.c() : null);
                        AnalyticsLogger.logInstallReferrer(bundle);
                        client = getClient(lazyClient);
                        if (client != null) {
                            // The connection is ended only after the referrer has been logged.
                            client.a();
                        }
                    }
                }
            });
        }
    }

    public static final InstallReferrerClient unwrapClient(h_2<? extends InstallReferrerClient> lazyClient) {
        return lazyClient.getValue();
    }
}
