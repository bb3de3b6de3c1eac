/*
 * Holds the new total in a final, boxed Integer field.
 */
package events;

/** Posted by the calculator keyboard when its total changes. */
public class AmountEvent {
    public final Integer amount;

    public AmountEvent(Integer amount) {
        this.amount = amount;
    }
}
