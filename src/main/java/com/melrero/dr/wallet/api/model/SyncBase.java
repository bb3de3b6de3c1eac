/*
 * Base for synced records, giving each an id and an approval flag that starts false, plus holders
 * for lists of pending records and of ids.
 */
package com.melrero.dr.wallet.api.model;

import java.util.List;

public class SyncBase {
    public Integer id;

    public boolean is_approved = false;

    public static class PendingList {
        public List<PendingTransactionRecord> pending_account_transfers;
        public List<PendingCategorizationRecord> pending_categorizations;
    }

    public static class IdList {
        public List<Integer> ids;

        public IdList(List<Integer> ids) {
            this.ids = ids;
        }
    }
}
