/*
 * Gets and sets the date and time at which an entry took place.
 */
package app.wallet.edit;

import java.util.Date;

public interface TransactedAtEditable {
    Date getTransactedAt();

    void setTransactedAt(Date transactedAt);
}
