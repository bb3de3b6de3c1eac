/*
 * Checks that SingletonProvider calls its delegate only once and always hands out the same
 * instance.
 */
package di.scoped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicInteger;
import javax.inject.Provider;
import org.junit.Test;

public class SingletonProviderTest {
    @Test
    public void givesOneInstanceAndAsksTheDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> scoped = SingletonProvider.of(() -> {
            calls.incrementAndGet();
            return new Object();
        });
        assertSame(scoped.get(), scoped.get());
        assertEquals(1, calls.get());
        // Wrapping a provider that is already a SingletonProvider returns it as it is, rather than
        // adding another layer.
        assertSame(scoped, SingletonProvider.of(scoped));
    }
}
