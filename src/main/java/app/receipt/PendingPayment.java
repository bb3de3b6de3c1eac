/*
 * Reads pending payments stored in PrefStore and filters them, either by account and due day or by
 * whether a notification was recorded.
 */
package app.receipt;

import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.PrefStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendingPayment  {
  public static List<PendingPayment> get(Integer accountId) {
    List<PendingPayment> all = PrefStore.pendingPayments.get();
    List<PendingPayment> pending = new ArrayList<>();
    for (PendingPayment payment : all) {
      // Payments whose pay_in day is before today are dropped; one due today is kept, since whole
      // day numbers are compared.
      if (CalendarUtils.dateToDayNumber(payment.pay_in) < CalendarUtils.dateToDayNumber(new Date())) continue;
      if (payment.accountId.equals(accountId)) {
        pending.add(payment);
      }
    }
    return pending;
  }

  public static List<PendingPayment> getUnnotified() {
    List<PendingPayment> out = new ArrayList<>();
    for (PendingPayment payment : PrefStore.pendingPayments.get()) {
      // Notification state is looked up with the payment id as a string key.
      if (PrefStore.paymentNotified.get("" + payment.id)) continue;
      out.add(payment);
    }
    return out;
  }

  public Integer accountId;
  public Date pay_in;
  public Integer amount;
  public Integer id;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PendingPayment)) return false;

    PendingPayment that = (PendingPayment) o;

    if (accountId != null ? !accountId.equals(that.accountId) : that.accountId != null) return false;
    if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
    if (pay_in != null ? !pay_in.equals(that.pay_in) : that.pay_in != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal payments get equal hashes.
    int result = pay_in != null ? pay_in.hashCode() : 0;
    result = 31 * result + (amount != null ? amount.hashCode() : 0);
    result = 31 * result + (accountId != null ? accountId.hashCode() : 0);
    return result;
  }
}
