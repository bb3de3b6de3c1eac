/*
 * An immutable message handing subscribers the transaction that a list row changed, through its
 * final field.
 */
package events;

import com.melrero.dr.wallet.db.model.Transaction;

/** Posted when a transaction was changed from a list row. */
public class TransactionUpdatedEvent {
    public final Transaction transaction;

    public TransactionUpdatedEvent(Transaction transaction) {
        this.transaction = transaction;
    }
}
