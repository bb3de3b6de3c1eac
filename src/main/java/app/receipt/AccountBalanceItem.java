/*
 * Builds the rows of a balance history. loadAll unions grouped receipt totals with account
 * transfers in one query ordered by time, turns each row into an item through fromCategoryRow or
 * fromTransferRow according to the flag in column 0, and stores a running balance on each item.
 * With an account id the history covers that one account; with null it covers the accounts counted
 * in the total. Row columns by index are the flag, the id, the date, the amount, the shop or
 * source account, the destination account (0 for receipts) and the guid.
 */
package app.receipt;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.util.ColorUtils;
import com.melrero.dr.wallet.util.IconGlyphs;
import app.db.QueryBuilder;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountBalanceItem extends ReceiptTransfer {
    public String iconCode;
    public int color;
    public int amount;
    public String name;
    public int balance;

    public AccountBalanceItem(int id, boolean in, String i, int c, String n,
                              Date d, int a) {
        super(id, in, d);
        iconCode = i;
        color = c;
        name = n;
        amount = a;
    }

    /**
     * The name falls back from the shop name to the receipt's own name and then to the category
     * name. The amount is negated for expense categories, so a 1200 expense row gives -1200.
     */
    public static AccountBalanceItem fromCategoryRow(Object[] v) {
        Category cat = Category.findSuiteCategory((Integer) v[1]);
        Shop s = Shop.find((Integer) v[4]);
        String name = s != null ? s.getName() : null;
        if (name == null || name.length() == 0) {
            name = ReceiptOverview.findReceiptName((Integer) v[1]);
        }

        if (name == null || name.length() == 0) {
            name = cat.getName();
        }

        return new AccountBalanceItem((Integer) v[1], true, cat.getIconCode(),
                cat.getColor(), name,
                (Date) v[2], cat.isExpense() ? -(int) v[3] : (int) v[3]);
    }

    /**
     * Decides whether the money enters the viewed side. For one account, that means the account is
     * the destination; for the total, it means the destination is enabled and not excluded. For
     * example, 500 moved from A to B gives +500 when viewing B and -500 when viewing A.
     */
    public static AccountBalanceItem fromTransferRow(Object[] v, Integer accountId) {
        boolean targetAccount = false;
        if (accountId != null) {
            if (accountId.equals(v[5])) {
                targetAccount = true;
            }
        } else {
            Account ac = Account.find((Integer) v[5]);
            if (!ac.isExcludedFromTotal() && ac.isEnable()) {
                targetAccount = true;
            }
        }

        int a = (targetAccount ? 1 : -1) * (int) v[3];
        if (v[4].equals(v[5])) {
            // v[4]とv[5]が一致する場合は残高に影響しない
            a = 0;
        }

        // The label names the other side: the source account when money comes in, the destination
        // when it goes out, followed by a direction suffix.
        return new AccountBalanceItem((Integer) v[1], false, IconGlyphs.transferIcon,
                ColorUtils.getColor(R.color.transfer_icon),
                Account.find((Integer) (targetAccount ? v[4] : v[5])).getName()
                        + (targetAccount ? "から振込" : "へ振込"),
                (Date) v[2], a);
    }

    public static List<AccountBalanceItem> loadAll(Integer accountId) {
        QueryBuilder qb1 = new QueryBuilder(Transaction.class).joinReceipts()
            .select("0")
            .select("receipt_id as tid")
            .addColumn("transacted_at", DataType.DATE_LONG)
            .select("sum(amount) as sum").select("shop_id")
            .select("0")
            .select("receipts.guid as tguid")
            .whereBoolean(QueryBuilder.qualify("transactions", "is_deleted"), false)
            .whereBool("is_excluded_from_summary", false)
            .whereEqIf(accountId != null, "account_id", accountId)
            .groupBy("receipt_id");
        // Without an account id, receipts are limited to enabled, undeleted accounts that are
        // counted in the total.
        if(accountId == null)
            qb1.joinAccounts()
                .whereBool(Account.IS_EXCLUDED_FROM_TOTAL, false)
                .whereBool("accounts.enable", true)
                .whereBool("accounts.is_deleted", false);

        QueryBuilder qb2 = new QueryBuilder(AccountTransfer.class)
            .select("1")
            .select("account_transfers.id as tid")
            .addColumn("transacted_at", DataType.DATE_LONG)
            .select("amount").select("from_account_id")
            .select("to_account_id")
            .select("account_transfers.guid as tguid")
            .whereBoolean("account_transfers.is_deleted", false)
            .whereBool("is_excluded_from_summary", false)
            .whereIf(accountId != null,
                String.format("(from_account_id = %d OR to_account_id = %d)",
                    accountId, accountId));
        // Keeps only transfers that cross between an included and a non-included account. A
        // transfer between two included accounts, or between two excluded ones, leaves the total
        // unchanged and is dropped.
        if(accountId == null) {
            qb2.innerJoin("accounts to_account",
                    "account_transfers.to_account_id", "to_account.id")
                .innerJoin("accounts from_account",
                    "account_transfers.from_account_id", "from_account.id")
                .appendWhere("(((NOT from_account.is_excluded_from_total) AND from_account.enable) != ((NOT to_account.is_excluded_from_total) AND to_account.enable))");
        }

        // Rows with the same timestamp are ordered by guid and then id, so the running balance
        // comes out the same on every load.
        List<AccountBalanceItem> res = new ArrayList<>();
        // The running sum starts from the current balance figure, and each item's amount is added
        // in query order, so item.balance is the value after that item.
        int sum;
        if(accountId == null)
            sum = Account.getBalanceSum();
        else
            sum = Account.find(accountId).getBalance();
        // 取引と振込を日時順に並べ、残高を積み上げる
        for (Object[] vals : qb1.unionAll(
            "AccountBalanceItem:getAll", qb2, "transacted_at, tguid, tid")) {
            if (vals == null) continue;
            AccountBalanceItem item;
            // Flag 0 marks receipt rows; any other value marks a transfer.
            if ((int) vals[0] == 0) {
                item = fromCategoryRow(vals);
            } else {
                item = fromTransferRow(vals, accountId);
            }
            sum += item.amount;
            item.balance = sum;
            res.add(item);
        }
        return res;
    }
}
