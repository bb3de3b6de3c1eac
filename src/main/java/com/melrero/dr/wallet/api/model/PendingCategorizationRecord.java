/*
 * Holds a pending categorization request from sync, naming its transaction by guid, and turns it
 * into a CATEGORIZE PendingInput.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.PendingInput;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.GuidConverter;

public class PendingCategorizationRecord extends SyncBase {

    public Integer transaction_guid;

    public PendingCategorizationRecord() {
        // Nothing to do
    }

    public PendingCategorizationRecord(Integer transaction_guid) {
        this.transaction_guid = transaction_guid;
    }

    public PendingInput toPendingCategorization() {
        PendingInput pending = new PendingInput();
        pending.setType(PendingInput.PendingInputType.CATEGORIZE);
        pending.setId(id);
        // The guid is mapped to the local transaction id; the input's id is the record's id
        // inherited from SyncBase.
        pending.setTransactionId(GuidConverter.getInstance(Transaction.class).toId(transaction_guid));
        return pending;
    }
}
