/*
 * A single-method callback that carries a boxed Integer value.
 */
package callback;

/** Receives an entered amount (null when none). */
public interface IntCallback {
    void onResult(Integer value);
}
