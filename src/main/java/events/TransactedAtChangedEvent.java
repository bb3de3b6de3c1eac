/*
 * An immutable message carrying the edited entry's new date; subscribers read the final
 * transactedAt field.
 */
package events;

import java.util.Date;

/** Posted when the date of the entry being edited changes. */
public class TransactedAtChangedEvent {
    public final Date transactedAt;

    public TransactedAtChangedEvent(Date transactedAt) {
        this.transactedAt = transactedAt;
    }
}
