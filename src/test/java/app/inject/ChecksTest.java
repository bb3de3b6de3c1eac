/*
 * Checks that InstanceHolder.of refuses a null instance with a NullPointerException carrying its
 * exact message.
 */
package app.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ChecksTest {
    @Test
    public void instanceHolderRefusesNullWithItsMessage() {
        NullPointerException e = assertThrows(NullPointerException.class, () -> InstanceHolder.of(null));
        assertEquals("instance cannot be null", e.getMessage());
    }
}
