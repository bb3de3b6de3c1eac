/*
 * The id lets each listener ignore amounts entered for requests it did not make.
 */
package events;

/** Posted by the amount dialog when an amount is entered for the request with the given id. */
public class AmountSetEvent {
    public final int id;
    public final Integer amount;

    public AmountSetEvent(int id, Integer amount) {
        this.id = id;
        this.amount = amount;
    }
}
