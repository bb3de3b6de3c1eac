/*
 * Topics provider for ad services level 4: it gets the platform TopicsManager from the context and
 * passes it to BaseTopicsProvider, and construction throws if the context or the returned service
 * is null.
 */
package app.topics;

import android.adservices.topics.TopicsManager;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class LegacyTopicsProvider extends BaseTopicsProvider {
    public LegacyTopicsProvider(Context context) {
        super(requireTopicsManager(context));
    }

    private static TopicsManager requireTopicsManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object systemService = context.getSystemService(TopicsManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "context.getSystemService…opicsManager::class.java)");
        return (TopicsManager) systemService;
    }
}
