/*
 * Checks that MapBuilder keeps insertion order, builds a map that refuses writes, and returns the
 * shared empty map for size zero.
 */
package di.scoped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;

public class MapBuilderTest {
    @Test
    public void buildsAReadOnlyMapInInsertionOrder() {
        Map<String, Integer> map = MapBuilder.<String, Integer>create(2).put("b", 2).put("a", 1).build();
        // b is put before a, so the map keeps insertion order, not key order.
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(map.keySet().toArray()));
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 3));
        assertSame(Collections.emptyMap(), MapBuilder.create(0).build());
    }
}
