/*
 * Holds the fields shared by list entries built from a pending input; subclasses fill them in
 * their fromRecord factories, and selection starts cleared.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.PendingInput;

import java.util.Date;

public abstract class ItemBase {
  public PendingInput pendingInput;
  public Integer id;
  public String name;
  public Account account;
  public Integer amount;
  public Date transactedAt;
  public Boolean isExpense;
  public boolean isSelected = false;

  public ItemBase(PendingInput pendingInput) {
    this.pendingInput = pendingInput;
  }
}
