/*
 * Generic over the result type; onFailure carries no error detail.
 */
package callback;

/** Result of an operation: its value, or a failure. */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure();
}
