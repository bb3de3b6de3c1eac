/*
 * Account rows for an ORMLite-mapped accounts table, with static finders that build QueryBuilder
 * queries over accounts, transactions and transfers. A balance is never stored as current: the
 * stored balance field is a base, and getInOut adds the income and subtracts the expense summed
 * from transactions and transfers up to a date. The static methods take a null account id to mean
 * the total over every counted account (enabled, not deleted, not excluded from total). save keeps
 * an NFC card id on at most one account, and disable either hides an account or soft-deletes it
 * together with its history.
 */
package com.melrero.dr.wallet.db.model;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.receipt.DailyBalance;
import app.receipt.InOutSummary;
import app.db.EntityRepository;
import app.db.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

@DatabaseTable(tableName = "accounts")
public class Account extends BaseModel {

    /**
     * Column name used by getBalanceSum when it leaves out accounts excluded from the total.
     */
    public static String IS_EXCLUDED_FROM_TOTAL = "is_excluded_from_total";

    /**
     * Column names qualified with the table, for queries where accounts is joined with other
     * tables.
     */
    public static final String ENABLE = "accounts.enable";
    public static final String IS_DELETED = "accounts.is_deleted";

    /**
     * DATE_LONG stores the date as a long of epoch milliseconds.
     */
    @DatabaseField(columnName = "aggregation_updated_at", canBeNull = true, dataType = DataType.DATE_LONG)
    private Date aggregationUpdatedAt;

    @DatabaseField
    private String name;

    /**
     * Base amount only; the current balance is this plus income minus expense from getInOut, which
     * is why setBalanceBasedOnCurrent solves for it.
     */
    @DatabaseField
    private int balance;

    @DatabaseField(defaultValue = "1")
    private boolean enable = true;

    @DatabaseField(columnName = "is_account_aggregation", defaultValue = "0")
    private Boolean isAccountAggregation = false;

    @DatabaseField(defaultValue = "0")
    private int sort = 0;

    @DatabaseField(columnName = "super_account_id")
    private Integer superAccountId;

    @DatabaseField(columnName = "super_account_name")
    private String superAccountName;

    @DatabaseField(columnName = "status_code")
    private Integer statusCode;

    @DatabaseField(columnName = "form_group_name")
    private String formGroupName;

    @DatabaseField(columnName = "nfc_card_id")
    private Integer nfcCardId;

    @DatabaseField
    private String message;

    @DatabaseField(columnName = "goal_id")
    private Integer goalId;

    @DatabaseField(canBeNull = false, columnName = "is_credit", defaultValue = "0")
    private Boolean isCredit = false;

    /**
     * When true, the account is left out of getBalanceSum and of the all-accounts sums in
     * getInOut, and transfers to or from it count as money leaving or entering the total.
     */
    @DatabaseField(canBeNull = false, columnName = "is_excluded_from_total", defaultValue = "0")
    private Boolean isExcludedFromTotal = false;

    public Account() {}
    public Account(String name, Integer id) {
        // Sets the id field inherited from BaseModel, so the object stands for an existing row
        // without loading it.
        this.id = id;
        this.name = name;
    }
    public Account(String name, int balance, boolean enable) {
        this.name = name;
        this.balance = balance;
        this.enable = enable;
    }

    @Override
    public int getValidationErrorStringResId() {
        // Returns 0 when valid, otherwise a string resource id; a null or empty name fails.
        return name != null && name.length() != 0 ? 0 : R.string.validation_account_name_is_blank;
    }

    @Override
    public boolean save() {
        // clear the same nfcCardId on other accounts
        if (nfcCardId != null) {
            // Every other account holding the same card id is cleared. The id condition is added
            // only when this account already has an id, so for a new account each match is
            // cleared. Each cleared account goes through this same save, and with a null card id
            // it skips the loop.
            for (Account account: EntityRepository.forClass(Account.class).findAllByQuery(
                    new QueryBuilder(Account.class)
                            .select("id")
                            .whereEquals("nfc_card_id", nfcCardId)
                            .whereIf(this.id != null, "id != " + this.id))) {
                account.setNfcCardId(null);
                account.save();
            }
        }
        // This account is persisted only after the others are cleared, so the card id ends up on
        // this account alone.
        return super.save();
    }

    /**
     * Looks up by id through the repository; findByGuid below looks up by guid.
     */
    public static Account find(Integer id) {
        return EntityRepository.forClass(Account.class).findById(id);
    }

    public static Account findByGuid(Integer guid) {
        return EntityRepository.forClass(Account.class).findByGuid(guid);
    }

    public static List<Account> findAllConcerningCreditCard(boolean isCreditCard) {
        List<Account> accounts = new ArrayList<>();
        for (Account account: findAllSorted(true, false)) {
            // With true every account from findAllSorted(true, false) is kept; with false
            // credit-card accounts are dropped. Unsynced accounts are included and goal accounts
            // are not.
            if (isCreditCard || !account.isCreditCard()) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    public static List<Account> findAllSorted() {
        // Defaults to including unsynced accounts and leaving out goal accounts.
        return findAllSorted(false);
    }
    public static List<Account> findAllSorted(boolean includeGoals) {
        return findAllSorted(true, includeGoals);
    }
    /**
     * sort by goal and sort & guid
     */
    public static List<Account> findAllSorted(boolean includeUnSynced, boolean includeGoals) {
        // Non-goal accounts sort before goal accounts, then by sort, then by guid. Goal accounts
        // are returned even when disabled, and includeUnSynced false keeps only rows that have a
        // guid.
        return EntityRepository.forClass(Account.class).findAllByQuery(new QueryBuilder(Account.class)
                .select("id")
                .orderBy("CASE WHEN goal_id IS NULL THEN 0 ELSE 1 END, sort, guid")
                .whereBool("is_deleted", false)
                .appendWhere("(enable = 1 or goal_id is not null)")
                .whereIf(!includeGoals, "goal_id is null")
                .whereIf(!includeUnSynced, "guid is not null"));
    }

    public static List<Account> findAllSortedWithEc() {
        // Like findAllSorted, but disabled aggregation accounts are also returned; goal accounts
        // are always left out.
        return EntityRepository.forClass(Account.class).findAllByQuery(new QueryBuilder(Account.class)
                .select("id")
                .orderBy("CASE WHEN goal_id IS NULL THEN 0 ELSE 1 END, sort, guid")
                .whereBool("is_deleted", false)
                .appendWhere("(enable = 1 or goal_id is not null or is_account_aggregation = 1)")
                .appendWhere("goal_id is null"));
    }

    public static List<Account> findAllEc() {
        // Only aggregation accounts that are disabled and not deleted, ordered by guid.
        return EntityRepository.forClass(Account.class).findAllByQuery(new QueryBuilder(Account.class)
                .select("id")
                .orderBy("guid")
                .whereBoolean("enable", false)
                .whereBool("is_deleted", false)
                .whereBool("is_account_aggregation", true));
    }

    public static Account getFirstSynced() {
        try {
            // First enabled, synced, non-goal account by sort order. An empty result makes get(0)
            // throw IndexOutOfBoundsException, which is caught so that null is returned.
            return EntityRepository.forClass(Account.class).findAllByQuery(new QueryBuilder(Account.class)
                    .select("id")
                    .whereBoolean("is_deleted", false)
                    .whereBool("enable", true)
                    .appendWhere("guid is not null")
                    .appendWhere("goal_id IS NULl")
                    .orderBy("sort")
                    .limit(1))
                    .get(0);
        } catch (IndexOutOfBoundsException e) {}
        return null;
    }

    public static int getBalance(Integer accountId) {
        // A null id gives the total over counted accounts; otherwise it gives the one account's
        // stored base balance, without income or expense.
        return accountId == null ? getBalanceSum() : find(accountId).getBalance();
    }

    /**
     * The stored balance with the income added and the expense taken out, over the range
     * normalize builds from an open start and dt. For example, a balance of 10000 with income 3000
     * and expense 1000 gives 12000.
     */
    public static int getBalanceAt(Integer accountId, Calendar dt) {
        DateRange period = new DateRange(null, dt).normalize();

        InOutSummary inOutSummary = getInOut(accountId, period);
        return (accountId == null ? getBalanceSum() : find(accountId).getBalance())
                + inOutSummary.income
                - inOutSummary.expense;
    }

    /**
     * Sum of stored balances over accounts that are not deleted, enabled and not excluded from the
     * total; count returns that aggregate as an int.
     */
    public static int getBalanceSum() {
        return new QueryBuilder(Account.class)
                .select("sum(balance) as sum")
                .whereBoolean("is_deleted", false)
                .whereBoolean("enable", true)
                .whereBoolean(Account.IS_EXCLUDED_FROM_TOTAL, false)
                .count("Account:getBalanceSum");
    }

    public static int getCurrentBalance(Integer accountId) {
        // For one account this goes through the instance method, which counts only transfers for
        // goal accounts; the null case counts transactions as well.
        if (accountId != null) {
            return find(accountId).getCurrentBalance();
        } else {
            return getBalanceAt(null, Calendar.getInstance());
        }
    }

    public static InOutSummary getInOut(Integer accountId, DateRange period) {
        return getInOut(accountId, period, true);
    }

    /**
     * Income and expense over the period. A null accountId sums across every counted account, and
     * includeTransactions false (a goal account) counts only transfers, also those kept out of the
     * summary, as reserves are.
     */
    public static InOutSummary getInOut(Integer accountId, DateRange period, boolean includeTransactions) {
        int income = 0;
        int expense = 0;

        // Grouping by is_expense gives at most two rows, one per flag value, each carrying a
        // summed amount.
        QueryBuilder transactionInOutSummary = new QueryBuilder(Transaction.class)
                .joinReceipts()
                .joinCategories()
                .whereDateRange(period, "transacted_at")
                .groupBy("is_expense");

        // Deleted or excluded rows are zeroed by multiplying the amount by boolean columns, not
        // filtered out; for example, a deleted 500 adds 500 * 0 = 0. The all-accounts form also
        // zeroes rows of disabled, deleted or excluded accounts.
        transactionInOutSummary = accountId != null
                ? transactionInOutSummary.select("sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as sum").addColumn("is_expense", DataType.BOOLEAN).whereEq("account_id", accountId)
                : transactionInOutSummary.select("sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary) * accounts.enable * (NOT accounts.is_deleted) * (NOT accounts.is_excluded_from_total)) as sum").addColumn("is_expense", DataType.BOOLEAN).joinAccounts();
        if (includeTransactions) {
            for (Object[] data : transactionInOutSummary.queryAll("accountBalance:getInOut:transaction:" + accountId)) {
                // data[0] is the sum and data[1] is the is_expense flag; a true flag adds to
                // expense.
                if ((Boolean) data[1]) {
                    expense += (Integer) data[0];
                } else {
                    income += (Integer) data[0];
                }
            }
        }

        // transfer
        QueryBuilder transferInOutSummary = new QueryBuilder(AccountTransfer.class)
                .select(includeTransactions ? AccountTransfer.SUM_AMOUNT_FAST : "sum(amount * (NOT account_transfers.is_deleted)) as sum")
                .select("to_account_id")
                .whereDateRange(period, "transacted_at")
                .appendWhere("from_account_id != to_account_id")
                .groupBy("to_account_id");

        if (accountId == null) {
            transferInOutSummary.innerJoin("accounts to_account", "account_transfers.to_account_id", "to_account.id");
            transferInOutSummary.innerJoin("accounts from_account", "account_transfers.from_account_id", "from_account.id");
            // Across all accounts, only a transfer between a counted and an uncounted account
            // changes the total, so only transfers where exactly one side is enabled and not
            // excluded are kept.
            transferInOutSummary.appendWhere("(((NOT from_account.is_excluded_from_total) AND from_account.enable) != ((NOT to_account.is_excluded_from_total) AND to_account.enable))");
        } else{
            transferInOutSummary = transferInOutSummary.appendWhere(String.format("(from_account_id = %d OR to_account_id = %d)",
                    accountId, accountId));
        }
        for (Object[] data : transferInOutSummary.queryAll("accountBalance:getInOut:transfer:" + accountId)) {
            if (accountId == null) {
                // The destination decides the direction. For example, 2000 moved from counted A to
                // excluded B lands in an uncounted account, so it is 2000 of expense for the
                // total.
                Account account = find((Integer) data[1]);
                if (account.isExcludedFromTotal || !account.enable) {
                    expense += (Integer) data[0];
                } else {
                    income += (Integer) data[0];
                }
            } else {
                // Rows are grouped by destination: the row whose destination is this account is
                // money received, and every other row, matched through from_account_id, is money
                // sent.
                if (data[1].equals(accountId)) {
                    income += (Integer) data[0];
                } else {
                    expense += (Integer) data[0];
                }
            }
        }

        return new InOutSummary(expense, income, period);
    }

    public Date getAggregationUpdatedAt() {
        return aggregationUpdatedAt;
    }

    public DailyBalance getCurrentAccountBalance() {
        DateRange period = new DateRange(null, Calendar.getInstance()).normalize();

        // Goal accounts count only transfers (includeTransactions false); other accounts also
        // count transactions.
        InOutSummary inOutSummary = getInOut(getId(), period, !isGoalAccount());

        return new DailyBalance(inOutSummary.expense, inOutSummary.income, getBalance());
    }

    public String getFormGroupName() {
        return formGroupName;
    }

    public Goal getGoal() {
        return EntityRepository.forClass(Goal.class).findById(goalId);
    }

    public int getBalance() {
        return balance;
    }

    public Integer getGoalId() {
        return goalId;
    }

    public InOutSummary getInOut(DateRange period) {
        // Always includes transactions, even for a goal account, unlike getCurrentAccountBalance.
        return getInOut(id, period);
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public Integer getNfcCardId() {
        return nfcCardId;
    }

    public int getSort() {
        return sort;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * The same as the static getBalanceAt, worked out through DailyBalance.balanceAtEnd for
     * this account.
     */
    public int getBalanceAt(Calendar dt) {
        DateRange period = new DateRange(null, dt).normalize();

        InOutSummary inOutSummary = getInOut(period);
        // An unsaved account (null id) falls back to the total over counted accounts as its base.
        return new DailyBalance(inOutSummary.expense, inOutSummary.income, id == null ? getBalanceSum() : getBalance()).balanceAtEnd();
    }

    public int getCurrentBalance() {
        return getCurrentAccountBalance().balanceAtEnd();
    }

    public Boolean isAccountAggregation() {
        return isAccountAggregation;
    }

    public Boolean isBank() {
        // Compares the form group name with a fixed label; formGroupName must be non-null here.
        return getFormGroupName().equals("銀行");
    }

    public Boolean isCreditCard() {
        return isCredit;
    }

    /**
     * True when the stored electronic money shops (PrefStore.ecShops) have at least one entry for this account id.
     */
    public boolean isEc() {
        return PrefStore.ecShops.get(id).size() > 0;
    }

    public boolean isEnable() {
        return enable;
    }

    public Boolean isExcludedFromTotal() {
        return isExcludedFromTotal;
    }

    public boolean isGoalAccount() {
        // A goal id marks a goal account, which changes how getInOut counts it and where
        // findAllSorted places it.
        return this.goalId != null;
    }

    public void setAggregationUpdatedAt(Date aggregationUpdatedAt) {
        this.aggregationUpdatedAt = aggregationUpdatedAt;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
    public void setBalanceBasedOnCurrent(Integer balance) {
        // Logs the account guid, the requested balance and the current balance before the change.
        Analytics.trackLogWithExtra("残高設定", "account_id:" + getGuId() + ", balance:" + balance + "current_balance:" + getCurrentBalance());
        // Solves for the base so that the current balance equals the argument. For example, base
        // 10000 and current 12000 (net +2000) with a target of 15000 give 15000 - 2000 = 13000,
        // and 13000 + 2000 = 15000. The value is only set, not saved.
        setBalance(balance - (getCurrentBalance() - getBalance()));
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setExcludedFromTotal(Boolean excludedFromTotal) {
        isExcludedFromTotal = excludedFromTotal;
    }

    public void setFormGroupName(String formGroupName) {
        this.formGroupName = formGroupName;
    }

    public void setGoalId(Integer goalId) {
        this.goalId = goalId;
    }

    public void setIsAccountAggregation(Boolean isAccountAggregation) {
        this.isAccountAggregation = isAccountAggregation;
    }

    public void setIsCreditCard(Boolean isCreditCard) {
        this.isCredit = isCreditCard;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNfcCardId(Integer nfcCardId) {
        this.nfcCardId = nfcCardId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public Integer getSuperAccountId() {
        return superAccountId;
    }

    public void setSuperAccountId(Integer superAccountId) {
        this.superAccountId = superAccountId;
    }

    public void setSuperAccountName(String superAccountName) {
        this.superAccountName = superAccountName;
    }

    @Override
    public String toString() {
        return "Account{" +
                "aggregationUpdatedAt=" + aggregationUpdatedAt +
                ", name='" + name + '\'' +
                ", balance=" + balance +
                ", enable=" + enable +
                ", isAccountAggregation=" + isAccountAggregation +
                ", sort=" + sort +
                ", superAccountId=" + superAccountId +
                ", superAccountName='" + superAccountName + '\'' +
                ", statusCode=" + statusCode +
                ", formGroupName=" + formGroupName +
                ", nfcCardId=" + nfcCardId +
                ", message='" + message + '\'' +
                ", goalId=" + goalId +
                ", isCredit=" + isCredit +
                ", isExcludedFromTotal=" + isExcludedFromTotal +
                "}" +
                "+parent{" + super.toString() + "}";
    }

    public void disable(boolean delete) {
        // With delete, the account, its transactions, their receipts and every transfer from or to
        // it are soft-deleted. Without it, the account is only disabled and saved, its history is
        // kept, and findAllSorted no longer lists it unless it is a goal account.
        if (delete) {
            softDelete();
            // The TreeSet drops duplicate receipt ids, so a receipt shared by several transactions
            // is soft-deleted only once.
            TreeSet<Integer> receiptIds = new TreeSet<>();
            List<Transaction> transactions = EntityRepository.forClass(Transaction.class).findAllByInt("account_id", id);
            for (Transaction transaction : transactions) {
                // Receipts are left to the loop below so that each one is handled once.
                transaction.softDeleteWithoutReceiptDeletion();
                receiptIds.add(transaction.getReceiptId());
            }
            for (Integer receiptId : receiptIds) {
                Receipt receipt = EntityRepository.forClass(Receipt.class).findById(receiptId);
                receipt.softDelete();
            }
            QueryBuilder query = new QueryBuilder(AccountTransfer.class).select("id").whereRaw(String.format("(from_account_id = %d OR to_account_id = %d)", id, id));
            for(AccountTransfer accountTransfer: EntityRepository.forClass(AccountTransfer.class).findAllByQuery(query)) {
                accountTransfer.softDelete();
            }
        } else {
            this.enable = false;
            save();
        }
    }
}
