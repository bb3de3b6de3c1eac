/*
 * Topics provider for ad services level 5 and above: it gets TopicsManager the same way as the
 * level 4 provider and also overrides requestTopics to convert a TopicsRequest into the platform
 * GetTopicsRequest.
 */
package app.topics;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ModernTopicsProvider extends BaseTopicsProvider {
    public ModernTopicsProvider(Context context) {
        super(requireTopicsManager(context));
    }

    private static TopicsManager requireTopicsManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object systemService = context.getSystemService(TopicsManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "context.getSystemService…opicsManager::class.java)");
        return (TopicsManager) systemService;
    }

    @Override
    public GetTopicsRequest requestTopics(TopicsRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        // Both the SDK name and the observation flag are copied, and a new platform request is
        // built on each call.
        GetTopicsRequest platformRequest = RequestBuilderFactory.newBuilder()
                .setAdsSdkName(request.getAdsSdkName())
                .setShouldRecordObservation(request.getShouldRecordObservation())
                .build();
        Intrinsics.checkNotNullExpressionValue(platformRequest, "Builder()\n            .s…ion)\n            .build()");
        return platformRequest;
    }
}
