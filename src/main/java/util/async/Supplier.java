/*
 * Single-method value provider that AsyncSource hands to subscribers through deliver.
 */
package util.async;

public interface Supplier<T> {
    public T get();
}
