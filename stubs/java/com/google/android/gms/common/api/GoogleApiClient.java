// Stand-in for play-services-base's GoogleApiClient (not rebuilt here): keeps the APIs asked for and
// the activity it is bound to; there is no Play services connection to fail.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    public final Map<Api<?>, Object> apis;
    private FragmentActivity autoManaged;

    private GoogleApiClient(Map<Api<?>, Object> apis, FragmentActivity autoManaged) {
        this.apis = apis;
        this.autoManaged = autoManaged;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (autoManaged == activity) autoManaged = null;
    }

    public void disconnect() {
        apis.clear();
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private FragmentActivity autoManaged;

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        /**
         * Only remembers the activity; unlike the real client, this one never connects, follows
         * the activity's lifecycle or calls the listener.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = activity;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, autoManaged);
        }
    }
}
