/*
 * Holds the last successful result and the time it arrived; getOrFetch answers from it while
 * younger than ttlMillis, and otherwise runs the loader with a wrapping callback that stores the
 * result before passing it on.
 */
package com.melrero.dr.wallet.util;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Caches the result of an asynchronous call for ttlMillis. The loader starts the call with the
 * callback it is given; a fresh cached value is handed to the caller's callback without a call.
 */
public class AsyncExpiringCache<T> implements ClearableRegistry.Clearable {
    public final LazyCache.Loader<Callback<T>, Void> loader;
    public final long ttlMillis;
    public T value;
    public long timestamp;

    public AsyncExpiringCache(LazyCache.Loader<Callback<T>, Void> loader, long ttlMillis) {
        this.loader = loader;
        this.ttlMillis = ttlMillis;
    }

    public void getOrFetch(final Callback<T> callback) {
        // With ttlMillis 60000, a value stored at t is served until t + 59999 ms, with a null
        // Response; a null value always reloads, and two calls before the first reply each start
        // the loader.
        if (value != null && new Date().getTime() - timestamp < ttlMillis) {
            callback.success(value, null);
            return;
        }
        loader.get(new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                value = result;
                timestamp = new Date().getTime();
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    @Override
    public void clear() {
        // Only value is reset; the null forces the next getOrFetch to load.
        value = null;
    }
}
