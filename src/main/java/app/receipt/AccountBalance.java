/*
 * Pairs an account's current balance with the part of it not yet realized, so the available
 * balance is what remains once that pending part is removed.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.util.DateRange;

import java.util.Calendar;

public class AccountBalance {
  public Integer balance;
  public Integer pendingInOut;

  public AccountBalance(Integer balance, Integer pendingInOut) {
    this.balance = balance;
    this.pendingInOut = pendingInOut;
  }

  public static AccountBalance forGoal(Integer goalId) {
    Account account = Goal.find(goalId).getAccount();
    int currentBalance = account.getCurrentBalance();
    // pendingInOut is the current balance minus the net in/out from an open start up to now; e.g.
    // balance 1000 and net 700 give 300, so availableBalance returns 700.
    return new AccountBalance(currentBalance, currentBalance - Account.getInOut(account.getId(), new DateRange(null, Calendar.getInstance()).normalize(), true).net().intValue());
  }

  public Integer availableBalance() {
    return balance - pendingInOut;
  }
}
