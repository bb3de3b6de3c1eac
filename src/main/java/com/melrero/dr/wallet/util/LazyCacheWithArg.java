/*
 * Applies the same per-key memoization as LazyCache, except that the loader also receives an extra
 * argument.
 */
package com.melrero.dr.wallet.util;

import java.util.HashMap;
import java.util.Map;

public class LazyCacheWithArg<K, O, V> implements ClearableRegistry.Clearable {
    public final Map<K, V> cache;
    public final ArgLoader<K, O, V> loader;

    public LazyCacheWithArg(ArgLoader<K, O, V> loader) {
        cache = new HashMap<K, V>();
        this.loader = loader;
    }

    public interface ArgLoader<KK, OO, VV> {
        VV load(KK key, OO arg);
    }

    /**
     * arg is used only on the first load of a key. Later calls with a different arg return the
     * value already cached for that key, even a cached null.
     */
    public V getOrLoad(K key, O arg) {
        V v = cache.get(key);
        if (v == null && !cache.containsKey(key)) {
            v = loader.load(key, arg);
            cache.put(key, v);
        }
        return v;
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
