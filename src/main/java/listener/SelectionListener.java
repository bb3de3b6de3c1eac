/*
 * A generic single-method callback that receives the selected item, usable as a lambda.
 */
package listener;

/** Told when an item of a list is selected. */
public interface SelectionListener<T> {
    void onSelected(T item);
}
