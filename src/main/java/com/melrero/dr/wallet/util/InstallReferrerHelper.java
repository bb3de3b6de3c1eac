/*
 * Reads the Play install referrer once and logs it to analytics. requestInstallReferrer wraps
 * client creation in a Kotlin Lazy, forces it straight away, and starts a connection. When setup
 * finishes with OK, the callback reads the referrer through the same Lazy, logs it and ends the
 * connection.
 */
package com.melrero.dr.wallet.util;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public final class InstallReferrerHelper {
    static final public InstallReferrerHelper INSTANCE = new InstallReferrerHelper();

    public InstallReferrerHelper() {
    }

    /**
     * Returns the Lazy's value, which is the same client instance on every call.
     */
    public static final InstallReferrerClient getClient(Lazy lazyClient) {
        return unwrapClient(lazyClient);
    }

    public static final InstallReferrerClient createClient(Context context) {
        return InstallReferrerClient.newBuilder(context).build();
    }

    /**
     * Throws if context is null.
     */
    public static final void requestInstallReferrer(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The Lazy builds the client on first access and reuses it afterwards, so the callback
        // below works with the client that opened the connection.
        Lazy lazyClient = LazyKt.lazy(() -> createClient(context));

        // Forces creation now; the client is built from the given context.
        InstallReferrerClient client = InstallReferrerHelper.unwrapClient(lazyClient);
        if (client != null) {
            client.startConnection(new InstallReferrerStateListener() {
                public void onInstallReferrerServiceDisconnected() {
                }

                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Other response codes do nothing: nothing is logged and the connection is not
                    // ended here.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        ReferrerDetails referrerDetails = null;

                        InstallReferrerClient client = getClient(lazyClient);
                        if (client != null) {
                            try {
                                // On RemoteException, the error is reported and the referrer is
                                // logged as null.
                                referrerDetails = client.getInstallReferrer();
                            } catch (android.os.RemoteException e) {
                                AppUtil.reportException(e);
                            }
                        }

                        // The bundle always has the "install_referrer" key; its value is null when
                        // no details were read.
                        Bundle bundle = new Bundle();
                        bundle.putString("install_referrer", referrerDetails != null ? referrerDetails.getInstallReferrer() : null);
                        AnalyticsLogger.logInstallReferrer(bundle);
                        // Ends the connection after logging, on the OK path only.
                        client = getClient(lazyClient);
                        if (client != null) {
                            client.endConnection();
                        }
                    }
                }
            });
        }
    }

    /**
     * Calling getValue runs the factory on first use.
     */
    public static final InstallReferrerClient unwrapClient(Lazy<? extends InstallReferrerClient> lazyClient) {
        return lazyClient.getValue();
    }
}
