/*
 * Holds one value from a Supplier for ttlMillis milliseconds: get reloads when the value is empty
 * or older than the TTL, and clear drops the value so the next get reloads.
 */
package com.melrero.dr.wallet.util;

import java.util.Date;

import util.async.Supplier;

public class ExpiringCache<K> implements ClearableRegistry.Clearable {
    public Long timestamp;
    public K   value;
    public Long ttlMillis;
    public Supplier<K> supplier;

    public ExpiringCache(Supplier<K> supplier, Long ttlMillis) {
        this.ttlMillis = ttlMillis;
        this.supplier = supplier;
    }

    public K get() {
        // A null supplier result is never kept, so it is fetched again on each call. With ttl
        // 60000 and a load at t=0, get at 59999 returns the cached value and at 60000 reloads.
        if (this.value == null || (! isFresh(this.timestamp))) {
            this.value = this.supplier.get();
            this.timestamp = new Date().getTime();
        }
        return this.value;
    }

    public final boolean isFresh(Long timestamp) {
        if (timestamp == null) {
            return false;
        }
        Long currentT = new Date().getTime();
        return currentT - timestamp < ttlMillis;
    }

    @Override
    public void clear() {
        this.value = null;
    }
}
