// Stands in for ads-adservices' internal TopicsManagerImplCommon (the shared base of its TopicsManager
// implementations), written against the app's copies TopicsProvider and TopicsRequest.
package app.topics;

import android.adservices.topics.TopicsManager;
import android.os.OutcomeReceiver;

import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse;
import androidx.privacysandbox.ads.adservices.topics.Topic;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class BaseTopicsProvider extends TopicsProvider {
    public final TopicsManager topicsManager;

    public BaseTopicsProvider(TopicsManager topicsManager) {
        this.topicsManager = topicsManager;
    }

    /** Suspends until the platform answers; the result is converted to the library's response. */
    @Override
    public Object getTopics(TopicsRequest request, Continuation<? super GetTopicsResponse> continuation) {
        // A plain SafeContinuation does not react to cancelling the caller; the library waits
        // through a cancellable coroutine instead.
        SafeContinuation<GetTopicsResponse> result = new SafeContinuation<>(IntrinsicsKt.intercepted(continuation));
        topicsManager.getTopics(requestTopics(request), Runnable::run,
                new OutcomeReceiver<android.adservices.topics.GetTopicsResponse, Exception>() {
                    @Override
                    public void onResult(android.adservices.topics.GetTopicsResponse response) {
                        result.resumeWith(convertResponse(response));
                    }

                    @Override
                    public void onError(Exception error) {
                        result.resumeWith(ResultKt.createFailure(error));
                    }
                });
        return result.getOrThrow();
    }

    /** The platform request; this level passes only the SDK name. */
    public android.adservices.topics.GetTopicsRequest requestTopics(TopicsRequest request) {
        return RequestBuilderFactory.newBuilder().setAdsSdkName(request.getAdsSdkName()).build();
    }

    public GetTopicsResponse convertResponse(android.adservices.topics.GetTopicsResponse response) {
        List<Topic> topics = new ArrayList<>();
        for (android.adservices.topics.Topic topic : response.getTopics()) {
            topics.add(new Topic(topic.getTaxonomyVersion(), topic.getModelVersion(), topic.getTopicId()));
        }
        return new GetTopicsResponse(topics);
    }
}
