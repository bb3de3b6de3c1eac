package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Mobile Ads' RequestConfiguration (play-services-ads is not served):
 * holds the test device ids.
 */
public class RequestConfiguration {
    /**
     * A public field here; the SDK's RequestConfiguration gives the ids through
     * getTestDeviceIds().
     */
    public final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
