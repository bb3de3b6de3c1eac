/*
 * Push-style contract: subscribe registers a Subscriber, and deliver hands it each result wrapped
 * in a Supplier.
 */
package util.async;

public interface AsyncSource<T> {
    public interface Subscriber<T> {
        public abstract void deliver(Supplier<T> supplier);
    }

    public void subscribe(Subscriber<T> subscriber);
}
