/*
 * Collects entries in an insertion-ordered map sized for the expected count. build returns an
 * unmodifiable view of that map, or the shared empty map when nothing was put.
 */
package di.scoped;

import dagger.internal.DaggerCollections;

import java.util.Collections;
import java.util.Map;

public final class MapBuilder<K, V> {
    public final Map<K, V> map;

    public MapBuilder(int size) {
        this.map = DaggerCollections.newLinkedHashMapWithExpectedSize(size);
    }

    public static <K, V> MapBuilder<K, V> create(int size) {
        return new MapBuilder<>(size);
    }

    public Map<K, V> build() {
        return this.map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(this.map);
    }

    public MapBuilder<K, V> put(K key, V value) {
        this.map.put(key, value);
        return this;
    }
}
