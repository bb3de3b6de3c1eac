/*
 * Carries the index of the newly current page in a final field.
 */
package events;

/** Posted when a ranged page becomes current, with its index. */
public class RangeChangedEvent {
    public final int index;

    public RangeChangedEvent(int index) {
        this.index = index;
    }
}
