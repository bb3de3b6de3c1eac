/*
 * A single-method callback, usable as a lambda, that receives the calculator's new amount as an
 * Integer.
 */
package listener;

/** Told when the calculator's amount changes. */
public interface AmountChangeListener {
    void onAmountChanged(Integer amount);
}
