package app.inject;

import javax.inject.Provider;

/** A {@link Provider} that caches the first value returned by the wrapped provider. */
public final class DoubleCheck<T> implements Provider<T> {

    public static final Object UNINITIALIZED = new Object();

    public volatile Provider<T> provider;
    public volatile Object instance = UNINITIALIZED;

    public DoubleCheck(Provider<T> provider) {
        this.provider = provider;
    }

    /**
     * Takes a {@link Provider} and conditionally wraps it in a {@link DoubleCheck} instance.
     */
    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        Checks.requireNonNull(delegate);
        if (delegate instanceof DoubleCheck) {
            // Already caching; don't wrap twice.
            return delegate;
        }
        return new DoubleCheck<>(delegate);
    }

    /** Fails if a recursive call to the wrapped provider already stored a different value. */
    public static Object resolve(Object currentInstance, Object newInstance) {
        // An identical instance from a recursive call is accepted; only a different one fails.
        if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                    + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
        }
        return newInstance;
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
    @Override
    public T get() {
        // First read without the lock; once instance is set, later calls skip synchronization
        // entirely.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock, since another thread may have filled instance between
                // the first check and acquiring the lock.
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // provider.get() may recurse into this same get(); resolve then rejects a
                    // differing value stored by that inner call.
                    instance = resolve(instance, result);

                    // Null out the reference to the provider. We are never going to need it again, so we
                    // can make it eligible for GC.
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
