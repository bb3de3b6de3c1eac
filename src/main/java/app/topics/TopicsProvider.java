/*
 * Defines the getTopics contract and one shared Factory that picks the implementation. getTopics
 * follows the Kotlin suspend-function shape: it takes a Continuation and returns Object.
 */
package app.topics;

import android.content.Context;

import androidx.privacysandbox.ads.adservices.internal.AdServicesInfo;
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Common type for the topic providers. The factory picks the concrete one from the level reported
 * by AdServicesInfo.
 */
public abstract class TopicsProvider {
    public static final Factory factory = new Factory(null);

    public abstract Object getTopics(TopicsRequest request, Continuation<? super GetTopicsResponse> continuation);

    public static final class Factory {
        /**
         * The marker argument is ignored; this constructor only delegates to the no-argument one.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public Factory() {
        }

        public final TopicsProvider create(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            AdServicesInfo sdkVersion = AdServicesInfo.INSTANCE;
            // Version 5 or more gets the modern provider, exactly 4 gets the legacy one, and
            // anything lower returns null, so callers must check for null; for example, version 3
            // yields null.
            if (sdkVersion.version() >= 5) {
                return new ModernTopicsProvider(context);
            } else if (sdkVersion.version() == 4) {
                return new LegacyTopicsProvider(context);
            } else {
                return null;
            }
        }
    }
}
