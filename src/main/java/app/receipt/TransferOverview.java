/*
 * Wraps one stored account transfer in a flat, comparable value holding the amount, both accounts,
 * the time, the exclusion flag and the note. load builds it from an id, and instances sort by
 * transaction time.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Goal;

import java.util.Date;

public class TransferOverview implements Comparable<TransferOverview> {
    public Integer amount;
    public Account fromAccount;
    public Account toAccount;
    public Date transactedAt;
    public Goal category;
    public Integer transferId;
    public Boolean excludedFromSummary;
    public String note;

    public TransferOverview(Integer amount, Account fromAccount, Account toAccount,
                            Date transactedAt, Goal category, Integer transferId,
                            Boolean excluded, String n) {
        this.amount = amount;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.transactedAt = transactedAt;
        this.category = category;
        this.transferId = transferId;
        this.excludedFromSummary = excluded;
        note = n;
    }

    public static TransferOverview load(Integer id) {
        AccountTransfer transfer = AccountTransfer.find(id);
        // If find yields null, the first getter throws NullPointerException, which is caught so
        // load returns null instead; load always passes null for the goal field.
        try {
            TransferOverview ov = new TransferOverview(transfer.getAmount(),
                    transfer.getFromAccount(), transfer.getToAccount(), transfer.getTransactedAt(),
                    null, id, transfer.isExcludedFromSummary(), transfer.getNote());
            return ov;
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public int compareTo(TransferOverview tx) {
        // Earlier transfers sort first; a null time on either side throws.
        return transactedAt.compareTo(tx.transactedAt);
    }
}
