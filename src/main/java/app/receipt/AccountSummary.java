/*
 * Builds dashboard rows that pair an account with its income and expense summary, its current
 * balance and its pending payments, all over a range built from the current time and -30.
 * loadAllAccounts returns a row for every account from findAllSortedWithEc, after a first row for
 * the null account. loadVisibleAccounts keeps only the rows whose flag in PrefStore.topAccounts is
 * true. Before that method reads any flag, it writes the visibility defaults, and
 * PrefStore.topAccountsInitialized limits that to the first call.
 */
package app.receipt;

import app.db.EntityRepository;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountSummary {
    public Account account;
    public InOutSummary summary;
    public Integer balance;
    public List<PendingPayment> receipts;
    public AccountSummary(Account acc, InOutSummary sum, Integer balance) {
        account = acc;
        summary = sum;
        this.balance = balance;
        // The null-account row gets a new empty list instead of a lookup, because there is no
        // account id to pass.
        receipts = acc == null ? new ArrayList<>() : PendingPayment.get(acc.getId());
    }

    public static List<AccountSummary> loadAllAccounts() {
        List<AccountSummary> results = new ArrayList<>();
        List<Account> accounts = Account.findAllSortedWithEc();
        // One range is shared by every row built in this call, so all summaries cover the same
        // window.
        DateRange range = new DateRange(Calendar.getInstance(), -30);
        // The entry without an account comes first.
        results.add(new AccountSummary(null, Account.getInOut(null, range), Account.getCurrentBalance(null)));
        for(Account a : accounts) {
            InOutSummary sum;
            // For an EC account with at least one configured shop, the summary is built from the
            // first shop's expense sum over the range, with 0 as the second argument. Other
            // accounts use their own getInOut.
            if (a.isEc() && PrefStore.ecShops.get(a.getId()).size() > 0) {
                sum = new InOutSummary(EntityRepository.forClass(Shop.class).
                        findByGuid(PrefStore.ecShops.get(a.getId()).get(0))
                        .sumExpense(range), 0, range);
            } else {
                sum = a.getInOut(range);
            }
            results.add(new AccountSummary(a, sum, a.getCurrentBalance()));
        }
        return results;
    }

    public static void setDefaultVisibility() {
        // Only the null key is set, so after the first initialization the no-account row is the
        // only default flag written.
        PrefStore.topAccounts.put(null, true);
    }

    public static List<AccountSummary> loadVisibleAccounts() {
        if (!PrefStore.topAccountsInitialized.get()) {
            setDefaultVisibility();
            PrefStore.topAccountsInitialized.put(true);
        }
        List<AccountSummary> results = new ArrayList<>();
        DateRange range = new DateRange(Calendar.getInstance(), -30);
        if (PrefStore.topAccounts.get(null)) {
            results.add(new AccountSummary(null,
                    Account.getInOut(null, range),
                    Account.getCurrentBalance(null)));
        }
        for(Account a: Account.findAllSorted()) {
            if (!PrefStore.topAccounts.get(a.getId())) {
                continue;
            }
            results.add(new AccountSummary(a, a.getInOut(range),
                    a.getCurrentBalance()));
        }
        return results;
    }
}
