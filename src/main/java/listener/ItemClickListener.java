/*
 * A single-method callback carrying the adapter position of the row that was bound.
 */
package listener;

/** Told when the row at a position is bound. */
public interface ItemClickListener {
    void onItemBound(int position);
}
