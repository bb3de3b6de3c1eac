/*
 * Receipt upload quota and input-time figures, fetched through a shared AsyncExpiringCache that
 * delivers results to a Retrofit callback. The loader starts the service call with the caller's
 * callback and returns nothing itself. The cache is registered with ClearableRegistry for global
 * clearing and can also be cleared directly.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.AsyncExpiringCache;
import com.melrero.dr.wallet.util.LazyCache;

import java.util.Date;

import retrofit.Callback;

public class ReceiptStatus extends ApiResponse {
    public Integer upload_limit;
    public Integer monthly_receipt_count;
    public Double recent_average_input_time;
    public Double recent_boosted_average_input_time;
    public Date latest_booster_ended_at;

    /**
     * The loader returns null because the data arrives only through the callback passed to
     * getReceiptStatus.
     */
    private static AsyncExpiringCache<ReceiptStatus> cache = new AsyncExpiringCache<ReceiptStatus>(
            new LazyCache.Loader<Callback<ReceiptStatus>, Void>() {
                @Override
                public Void get(Callback<ReceiptStatus> param) {
                    DrWalletApi.getService().getReceiptStatus(param);
                    return null;
                }
            }, 60 * 1000);

    static {
        ClearableRegistry.register(cache);
    }

    /**
     * Delegates to getOrFetch, which chooses between the cached data and the loader.
     */
    public static void get(Callback<ReceiptStatus> cb) {
        cache.getOrFetch(cb);
    }

    public static void clear() {
        cache.clear();
    }
}
