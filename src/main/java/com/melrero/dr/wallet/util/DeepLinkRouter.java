/*
 * Maps a launching intent to a tab index. A deep-link URI is matched by its host, and an intent
 * without a URI falls back to an integer extra. The logic sits on a static Companion instance, so
 * callers use DeepLinkRouter.Companion.getTabIndex.
 */
package com.melrero.dr.wallet.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.net.Uri;

public final class DeepLinkRouter {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        /**
         * Throws if intent is null, through Intrinsics.checkNotNullParameter.
         */
        public final int getTabIndex(Intent intent) {
            Intrinsics.checkNotNullParameter(intent, "intent");
            // Any URI, even one whose host is not recognised, decides the result here, and the
            // extra is never read.
            if (intent.getData() != null) {
                Uri data = intent.getData();
                String host = data != null ? data.getHost() : null;
                // Host "home", an unknown host or a missing host all give 0. For example, a URI
                // with host "graph" yields 2, and "preference" yields 4.
                int index = 0;
                if (host != null) {
                    switch (host) {
                        case "home":
                            break;
                        case "calendar":
                            index = 1;
                            break;
                        case "graph":
                            index = 2;
                            break;
                        case "account":
                            index = 3;
                            break;
                        case "preference":
                            index = 4;
                            break;
                        default:
                            break;
                    }
                }
                return index;
            }
            // With no URI, the "default_index" extra is used, and -1 is returned when the extra is
            // absent.
            return intent.getIntExtra("default_index", -1);
        }

        /**
         * The marker argument is ignored; this delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
