/*
 * Wraps a Provider so that the first result of its delegate is cached and returned from every
 * later get. of returns an already wrapped provider as it is instead of wrapping it twice.
 */
package di.scoped;

import javax.inject.Provider;

public final class SingletonProvider<T> implements Provider<T> {
    public static final Object uninitialized = new Object();
    public volatile Provider<T> provider;
    public volatile Object instance = uninitialized;

    public SingletonProvider(Provider<T> provider) {
        this.provider = provider;
    }

    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        Preconditions.checkNotNull(delegate);
        return delegate instanceof SingletonProvider ? delegate : new SingletonProvider<>(delegate);
    }

    private static Object resolve(Object first, Object second) {
        // If a recursive get made while the delegate was running has already stored a value, a
        // different second result is an error. The same object is accepted.
        if (first != uninitialized && first != second) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + first + " & " + second + ". This is likely due to a circular dependency.");
        }
        return second;
    }

    @Override // javax.inject.Provider
    public T get() {
        // Double-checked locking so the delegate is asked at most once.
        Object result = this.instance;
        if (result == uninitialized) {
            synchronized (this) {
                result = this.instance;
                if (result == uninitialized) {
                    Object obj = this.provider.get();
                    result = resolve(this.instance, obj);
                    this.instance = result;
                    // The delegate is dropped after the first result so that it and what it refers
                    // to can be released. The uninitialized check keeps it from being called
                    // again.
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
