package app.topics;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Common type for the topic providers. The factory picks the concrete one from the level reported
 * by B0.b_2.
 */
public abstract class TopicsProvider {
    public static final Factory factory = new Factory(null);

    public abstract Object getTopics(TopicsRequest request, Continuation<? super TopicsResponse> continuation);

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public Factory() {
        }

        /**
         * Returns null when the reported level is below 4, so callers must check the result before
         * using it.
         */
        public final TopicsProvider create(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            B0.b_2 sdkVersion = B0.b_2.a;
            // Level 5 or higher gets ModernTopicsProvider and exactly 4 gets LegacyTopicsProvider.
            if (sdkVersion.a() >= 5) {
                return new ModernTopicsProvider(context);
            } else if (sdkVersion.a() == 4) {
                return new LegacyTopicsProvider(context);
            } else {
                return null;
            }
        }
    }
}
