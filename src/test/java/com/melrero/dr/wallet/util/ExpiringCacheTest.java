/*
 * Checks that ExpiringCache loads once, serves the cached value until its 50 ms lifetime passes,
 * and reloads after expiry or after clear.
 */
package com.melrero.dr.wallet.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import util.async.Supplier;

public class ExpiringCacheTest {
    private int loads;

    @Test
    public void valueIsReloadedOnlyAfterTtlOrClear() throws Exception {
        ExpiringCache<Integer> cache = new ExpiringCache<>(new Supplier<Integer>() {
            @Override
            public Integer get() {
                // Each load returns the next count, so the value shows how many loads have run.
                return ++loads;
            }
        }, 50L);
        assertEquals(Integer.valueOf(1), cache.get());
        assertEquals(Integer.valueOf(1), cache.get());
        Thread.sleep(60);
        assertEquals(Integer.valueOf(2), cache.get());
        cache.clear();
        assertEquals(Integer.valueOf(3), cache.get());
    }
}
