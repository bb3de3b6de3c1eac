/*
 * HashMap whose get returns defaultValue instead of null for keys that are absent or mapped to
 * null; other lookups such as containsKey are unchanged.
 */
package com.melrero.dr.wallet.util;

import java.util.HashMap;

public class DefaultValueMap<K, V> extends HashMap<K, V> {
    public V defaultValue;

    public DefaultValueMap(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public V get(Object key) {
        V ret = super.get(key);
        return ret == null ? defaultValue : ret;
    }
}
