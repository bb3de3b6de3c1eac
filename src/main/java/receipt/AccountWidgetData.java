/*
 * The constructor's field initializer queries every account once; load then fills balances in the
 * same order, so balances.get(i) belongs to accounts.get(i).
 */
package receipt;

import com.melrero.dr.wallet.db.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The account widget's rows: every account, in the app's order, with its current balance.
 */
public class AccountWidgetData {
    public final List<Account> accounts = Account.findAllSorted();
    public final List<Integer> balances = new ArrayList<>();

    public static AccountWidgetData load() {
        AccountWidgetData data = new AccountWidgetData();
        for (Account account : data.accounts) data.balances.add(account.getCurrentBalance());
        return data;
    }
}
