/*
 * Describes a single card usage record and picks its category, defaulting by usage kind when none
 * was set.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.NfcHistory;

import java.util.Date;

public class NfcUsage {
  public Account account;
  public boolean needsSaving;
  public Category category;
  public int kind;
  public String name;
  public String memo;
  public Integer amount;
  public Date usedAt;
  public Integer transactionId;

  public NfcUsage(Integer historyId, int kind, String name, String memo, Integer amount, Date usedAt, Integer transactionId) {
    needsSaving = true;
    account = Account.getFirstSynced();
    this.kind = kind;
    this.name = name;
    this.memo = memo;
    this.amount = amount;
    this.usedAt = usedAt;
    this.transactionId = transactionId;
    // needsSaving ends up true only when NfcHistory reports this history id and transaction as not
    // saved.
    this.needsSaving = !NfcHistory.isSaved(historyId, this.transactionId);
  }

  /**
   * Caches the chosen category in the field, so later calls return it unchanged; kinds 0 and 1 map
   * to fixed category names, kind 3 throws, and any other kind or an unfound name falls back to
   * Category.getTop(true).
   */
  public Category resolveCategory() {
    if (category != null) return category;

    // Default category depends on the usage kind
    switch (kind) {
      case 0:
        category = Category.findByName("交通・通信", true);
        break;
      case 1:
        category = Category.findByName("食費", true);
        break;
      case 3:
        throw new RuntimeException("getCategory on Charge NfcUsage");
    }
    if (category == null) {
      category = Category.getTop(true);
    }
    return category;
  }

  public void setCategory(Category category) {
    this.category = category;
  }
}
