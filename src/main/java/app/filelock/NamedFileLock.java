/*
 * Serializes use of a named lock file. Threads in one process queue on a shared ReentrantLock, and
 * an exclusive acquire also holds an OS-level lock on the file. The constructor resolves
 * lockDir/name.lck and takes the in-process lock for that file's absolute path from the static
 * registry, so every instance for the same path shares it. acquire takes that lock first and then,
 * if exclusive, locks the file through a FileChannel. release closes the channel and unlocks, so
 * acquire and release must be paired on the same thread.
 */
package app.filelock;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class NamedFileLock {
    /**
     * Default mode, used by acquireDefault when bit 0 of its mask is set.
     */
    public final boolean exclusive;
    /**
     * Set only by a successful exclusive acquire; release closes it.
     */
    public FileChannel channel;
    public final File lockFile;
    public final Lock threadLock;
    /**
     * Keyed by absolute lock-file path and guarded by synchronizing on the map itself.
     */
    public static final Map<String, Lock> locksByName = new HashMap();
    public static final LockRegistry Companion = new LockRegistry(null);

    public NamedFileLock(String name, File lockDir, boolean exclusive) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lockDir, "lockDir");
        this.exclusive = exclusive;
        // For example, name "db" and lockDir /data/locks give /data/locks/db.lck.
        this.lockFile = new File(lockDir, name + ".lck");
        LockRegistry companion = Companion;
        String absolutePath = this.lockFile.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "lockFile.absolutePath");
        // The absolute path is the key, so relative and absolute forms of the same directory share
        // one lock.
        this.threadLock = LockRegistry.lockFor(companion, absolutePath);
    }

    // Default-argument bridge: bit 0 of the mask means "use the constructor's setting".
    public static void acquireDefault(NamedFileLock namedFileLock, boolean exclusive, int mask, Object marker) {
        if ((mask & 1) != 0) {
            exclusive = namedFileLock.exclusive;
        }
        namedFileLock.acquire(exclusive);
    }

    public final void acquire(boolean exclusive) {
        // The in-process lock comes first because FileChannel.lock throws
        // OverlappingFileLockException if this JVM already holds an overlapping lock on the file.
        this.threadLock.lock();
        if (exclusive) {
            try {
                File parentFile = this.lockFile.getParentFile();
                if (parentFile != null) {
                    // The result of mkdirs is ignored; if the directory still can't be made,
                    // FileOutputStream throws and the catch below handles it.
                    parentFile.mkdirs();
                }
                FileChannel channel = new FileOutputStream(this.lockFile).getChannel();
                // Blocks until any other process holding a lock on this file releases it.
                channel.lock();
                this.channel = channel;
            } catch (IOException unused) {
                // After an IOException only the in-process lock is held, and release still unlocks
                // it.
                this.channel = null;
            }
        }
    }

    public final void release() {
        try {
            FileChannel fileChannel = this.channel;
            if (fileChannel != null) {
                // Closing the channel also releases the file lock taken on it.
                fileChannel.close();
            }
        } catch (IOException unused) {
        }
        // ReentrantLock.unlock throws IllegalMonitorStateException if the calling thread doesn't
        // hold the lock.
        this.threadLock.unlock();
    }

    public static final class LockRegistry {
        public LockRegistry() {
        }

        public LockRegistry(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final Lock lockFor(LockRegistry registry, String path) {
            return registry.getOrCreateLock(path);
        }

        // One shared in-process lock per lock file path.
        public final Lock getOrCreateLock(String path) {
            Lock lock;
            // Lookup and insert happen under one monitor, so two threads constructing locks for a
            // new path get the same ReentrantLock instead of two separate ones.
            synchronized (NamedFileLock.getLocksByName()) {
                Map map = NamedFileLock.getLocksByName();
                Object existing = map.get(path);
                if (existing == null) {
                    existing = new ReentrantLock();
                    map.put(path, existing);
                }
                lock = (Lock) existing;
            }
            return lock;
        }
    }

    public static final Map getLocksByName() {
        return locksByName;
    }
}
