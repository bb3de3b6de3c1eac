/*
 * Builds a list entry from a pending input that points at a transaction, taking the date from that
 * transaction's receipt.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.PendingInput;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;

public class ReceiptEntry extends ItemBase {
  public Integer transactionId;
  public Boolean singleTransaction;

  public ReceiptEntry(PendingInput input) {
    super(input);
  }

  public static ReceiptEntry fromRecord(PendingInput input) {
    ReceiptEntry entry = new ReceiptEntry(input);
    Transaction transaction = Transaction.find(input.getTransactionId());
    // Returns null rather than a partial entry when the transaction or its receipt no longer
    // exists.
    if (transaction == null) return null;

    Receipt receipt = transaction.getReceipt();
    if (receipt == null) return null;

    entry.transactionId = transaction.getId();
    entry.transactedAt = receipt.getTransactedAt();

    entry.id = input.getId();
    entry.name = transaction.getName();
    entry.account = transaction.getAccount();
    entry.amount = transaction.getAmount();
    entry.isExpense = transaction.getCategory().isExpense();
    // True only when the receipt holds exactly one transaction.
    entry.singleTransaction = transaction.getReceipt().getTransactions().size() == 1;
    return entry;
  }
}
