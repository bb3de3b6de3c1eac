/*
 * Caches a callback-based loader's results per key for a maximum age. Fresh hits are answered at
 * once; otherwise the loader runs and its result is stored on success. Values sit in a
 * WeakHashMap, so an entry can vanish once nothing else references its key, while timestamps stay
 * in a plain map.
 */
package com.melrero.dr.wallet.util;

import java.util.Date;
import java.util.HashMap;
import java.util.WeakHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResponseCache<V, A> {
    public WeakHashMap<A, V> values = new WeakHashMap();
    public HashMap<A, Long> timestamps = new HashMap();
    public Loader<Callback<V>, Void, A> loader;
    public Long maxAgeMillis;

    public static abstract class Loader<KK, VV, AA> {
        public abstract VV load(KK kk, AA aa);
    }

    public ResponseCache(Loader<Callback<V>, Void, A> loader, Long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
        this.loader = loader;
    }

    public void fetch(final Callback<V> callback, final A key) {
        if (this.values.containsKey(key) && isFresh(this.timestamps.get(key))) {
            // A hit calls back synchronously, with a null Response.
            callback.success(this.values.get(key), null);
        } else {
            this.loader.load(new Callback<V>() {
                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }

                @Override
                public void success(V v, Response response) {
                    // The caller is called back before anything is stored, so if that callback
                    // throws, nothing is cached. Failures are never cached.
                    callback.success(v, response);
                    ResponseCache.this.timestamps.put(key, new Date().getTime());
                    ResponseCache.this.values.put(key, v);
                }
            }, key);
        }
    }

    public final boolean isFresh(Long timestamp) {
        // Example: with a max age of 60000 and a value stored at 1000, the age at 50000 is 49000,
        // which is fresh; at 61000 the age is 60000, which is stale.
        return timestamp != null && new Date().getTime() - timestamp < this.maxAgeMillis.longValue();
    }
}
