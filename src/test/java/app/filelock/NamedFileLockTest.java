/*
 * Checks that locks built with the same name share one thread-level lock, that acquiring creates
 * the name's .lck file and opens a channel, and that releasing closes the channel and frees the
 * shared lock.
 */
package app.filelock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Executors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NamedFileLockTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void locksTheNamedFileAndUnlocks() throws Exception {
        File lockDir = new File(dir.getRoot(), "locks");
        NamedFileLock lock = new NamedFileLock("stations", lockDir, true);
        NamedFileLock other = new NamedFileLock("stations", lockDir, true);
        assertSame(lock.threadLock, other.threadLock);

        lock.acquire(true);
        assertTrue(new File(lockDir, "stations.lck").exists());
        assertTrue(lock.channel.isOpen());
        // The probe runs on another thread, so it tests exclusion between threads rather than the
        // holder's own access.
        assertFalse(Executors.newSingleThreadExecutor().submit(() -> other.threadLock.tryLock()).get());

        lock.release();
        assertFalse(lock.channel.isOpen());
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> other.threadLock.tryLock()).get());
    }
}
