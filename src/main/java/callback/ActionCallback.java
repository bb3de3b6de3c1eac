/*
 * Reports either success or failure without a value; failure carries no detail.
 */
package callback;

/** Outcome of an operation with no result value. */
public interface ActionCallback {
    void onSuccess();

    void onFailure();
}
