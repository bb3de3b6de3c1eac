/*
 * Builds a list entry from a pending input that points at an account transfer, taking account,
 * shop name and category from the input.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.PendingInput;

public class TransferEntry extends ItemBase {
  public Account counterpartAccount;
  public Category category;
  public String shopName;

  public TransferEntry(PendingInput input) {
    super(input);
  }

  public static TransferEntry fromRecord(PendingInput input) {
    TransferEntry entry = new TransferEntry(input);
    AccountTransfer transfer = AccountTransfer.find(input.getAccountTransferId());
    if (transfer == null) return null;

    entry.id = input.getId();
    entry.name = transfer.getName();
    entry.transactedAt = transfer.getTransactedAt();

    entry.account = Account.find(input.getAccountId());
    entry.shopName = input.getShopName();
    entry.category = Category.find(input.getCategoryId());

    // For an expense category the counterpart is the receiving account, otherwise the sending one.
    if (entry.category.isExpense()) {
      entry.counterpartAccount = transfer.getToAccount();
    } else {
      entry.counterpartAccount = transfer.getFromAccount();
    }
    // An input whose account no longer exists yields null, as does a missing transfer.
    if (entry.account == null) return null;

    // The amount comes from the transfer, not from the input.
    entry.amount = transfer.getAmount();
    entry.isExpense = entry.category.isExpense();
    return entry;
  }
}
