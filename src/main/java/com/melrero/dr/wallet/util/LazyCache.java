/*
 * Memoizes a loader per key in a HashMap. Null results are stored too, so each key is loaded once
 * until it is removed or the cache is cleared through ClearableRegistry.Clearable.
 */
package com.melrero.dr.wallet.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyCache<K, V> implements ClearableRegistry.Clearable {
    public final Map<K, V> cache;
    public final Loader<K, V> loader;

    public LazyCache(LazyCache.Loader<K, V> loader) {
        cache = new HashMap<K, V>();
        this.loader = loader;
    }

    public static abstract class Loader<KK, VV> {
        public abstract VV get(KK key);
    }

    public boolean contains(K key) {
        return cache.containsKey(key);
    }

    public V getOrLoad(K key) {
        V v = cache.get(key);
        // A cached null is kept, so only load keys that were never stored
        if (v == null && !cache.containsKey(key)) {
            v = loader.get(key);
            cache.put(key, v);
        }
        return v;
    }

    /**
     * Loads keys in list order and drops null values, so the result can be shorter than keys; a
     * duplicate key yields its value twice.
     */
    public List<V> getAll(List<K> keys) {
        List<V> list = new ArrayList<V>();
        for (K key : keys) {
            V v = getOrLoad(key);
            if (v != null) {
                list.add(v);
            }
        }
        return list;
    }

    @Override
    public void clear() {
        cache.clear();
    }

    /**
     * Writing directly bypasses the loader, and a later getOrLoad returns this value, null
     * included.
     */
    public void put(K key, V value) {
        cache.put(key, value);
    }

    public void remove(K key) {
        cache.remove(key);
    }
}
