/*
 * Returns a new platform GetTopicsRequest builder on every call.
 */
package app.topics;

import android.adservices.topics.GetTopicsRequest;

public final class RequestBuilderFactory {
    public static GetTopicsRequest.Builder newBuilder() {
        return new GetTopicsRequest.Builder();
    }
}
