package app.inject;

/**
 * A {@link ScopedProvider} which always returns the same instance passed to its {@link #of(Object)}
 * factory method.
 */
public final class InstanceHolder<T> implements ScopedProvider<T> {
    /**
     * Built through the constructor because of() rejects null; get() on this holder returns null.
     */
    public static final InstanceHolder<Object> NULL_INSTANCE =
            new InstanceHolder<>(null);

    /**
     * Returns a new {@code ScopedProvider} which returns the given instance.
     */
    public static <T> ScopedProvider<T> of(T instance) {
        // Null is refused here, so every holder from of() returns a non-null value.
        return new InstanceHolder<>(Checks.checkNotNull(instance, "instance cannot be null"));
    }
    public final T value;
    /**
     * Public and unchecked, so a holder created here directly may hold null.
     */
    public InstanceHolder(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
