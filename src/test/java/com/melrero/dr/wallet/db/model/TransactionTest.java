/*
 * Saves a receipt with two transactions, then soft-deletes them one at a time. The receipt must
 * stay live after the first delete, and be marked deleted with its synced flag cleared once the
 * last one is gone.
 */
package com.melrero.dr.wallet.db.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    @Test
    public void softDeletingTheLastTransactionDeletesItsReceipt() {
        Receipt receipt = new Receipt(false, new Date(), 4, new Date(), null, null);
        receipt.setGuId(10);
        receipt.save();
        Transaction first = new Transaction(100, "a", receipt.getId(), null, 1, 1);
        Transaction second = new Transaction(200, "b", receipt.getId(), null, 1, 1);
        first.setGuId(11);
        second.setGuId(12);
        first.save();
        second.save();

        assertTrue(first.softDelete());
        assertFalse(Receipt.find(receipt.getId()).isDeleted());
        assertTrue(second.softDelete());
        Receipt stored = Receipt.find(receipt.getId());
        assertTrue(stored.isDeleted());
        // The cascading soft delete also clears the receipt's synced flag, not just the
        // transactions'.
        assertFalse(stored.isSynced());
    }
}
