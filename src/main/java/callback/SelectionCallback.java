/*
 * Takes no arguments, so receivers must read the new selection elsewhere.
 */
package callback;

/** Told when a multi-choice selection was changed and saved. */
public interface SelectionCallback {
    void onSelectionChanged();
}
