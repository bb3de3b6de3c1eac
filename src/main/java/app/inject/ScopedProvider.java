package app.inject;

import javax.inject.Provider;

/**
 * Provider type implemented by {@link InstanceHolder}.
 *
 * @param <T> the type being provided
 */
public interface ScopedProvider<T> extends Provider<T> {}
