/*
 * Maps one row of the transactions table: an amount and a name, tied by id to a receipt, an
 * optional shop, a category and an account, plus a flag that keeps the row out of summaries.
 * Related entities are not held in fields. getAccount, getCategory, getReceipt and getShop each
 * look up their id through EntityRepository on every call. Validation checks the ids first and
 * then the goal-account rules, returning a string resource id or 0. softDelete also soft-deletes
 * the parent receipt once it has no transactions left, while softDeleteWithoutReceiptDeletion
 * leaves the receipt in place.
 */
package com.melrero.dr.wallet.db.model;

import app.db.EntityRepository;
import app.receipt.AccountBalance;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "transactions")
public class Transaction extends BaseModel {
    public static final String ID = "transactions.id";
    public static final String IS_DELETED = "transactions.is_deleted";
    /**
     * These are SQL select fragments. Multiplying by NOT is_deleted and NOT
     * is_excluded_from_summary turns a deleted or excluded row into 0 rather than filtering it
     * out. For example, a deleted row of 500 adds 0 to the sum.
     */
    public static final String MAX_AMOUNT_FAST = "max(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as max";
    public static final String MIN_AMOUNT_FAST = "min(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as min";
    public static final String NAME = "transactions.name";
    public static final String SUM_AMOUNT_FAST = "sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as sum";

    @DatabaseField(canBeNull = false)
    private int amount;

    @DatabaseField(width = 128)
    private String name;

    @DatabaseField(canBeNull = false, columnName = "receipt_id", index = true)
    private Integer receiptId;

    @DatabaseField(canBeNull = true, columnName = "shop_id", index = true)
    private Integer shopId;

    @DatabaseField(canBeNull = false, columnName = "category_id", index = true)
    private Integer categoryId;

    @DatabaseField(canBeNull = false, columnName = "account_id", index = true)
    private Integer accountId;

    /**
     * The column is non-null with a database default of 0, and the field starts as false, so a new
     * object matches that default before it is saved.
     */
    @DatabaseField(canBeNull = false, defaultValue = "0", columnName = "is_excluded_from_summary", index = true)
    private Boolean isExcludedFromSummary = false;

    public Transaction() {}

    /**
     * Copies the six business fields through the other constructor, then the summary flag, then
     * calls BaseModel's copy(t), which decides what else is taken over.
     */
    public Transaction(Transaction t) {
        this(t.getAmount(), t.getName(), t.getReceiptId(), t.getShopId(), t.getCategoryId(), t.getAccountId());
        this.isExcludedFromSummary = t.isExcludedFromSummary();
        copy(t);
    }

    public Transaction(int amount, String name, Integer receiptId, Integer shopId, Integer categoryId, Integer accountId) {
        this.amount = amount;
        this.name = name;
        this.receiptId = receiptId;
        this.shopId = shopId;
        this.categoryId = categoryId;
        this.accountId = accountId;
    }

    public static Transaction find(Integer id) {
        return EntityRepository.forClass(Transaction.class).findById(id);
    }

    /**
     * Used before any Transaction exists. It returns the localized message for the first missing
     * object, checking account before category, or null when both are present.
     */
    public static String getPreValidationError(Account account, Category category) {
        if (account == null) return StringUtil.getString(R.string.validation_error_account_missing);
        if (category == null) return StringUtil.getString(R.string.validation_error_category_missing);

        return null;
    }

    public Account getAccount() {
        return EntityRepository.forClass(Account.class).findById(accountId);
    }

    public Integer getAccountId() {
        return accountId;
    }

    public int getAmount() {
        return amount;
    }

    public Category getCategory() {
        return EntityRepository.forClass(Category.class).findById(categoryId);
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public Receipt getReceipt() {
        return EntityRepository.forClass(Receipt.class).findById(receiptId);
    }

    public Integer getReceiptId() {
        return receiptId;
    }

    public Shop getShop() {
        return EntityRepository.forClass(Shop.class).findById(shopId);
    }

    public Integer getShopId() {
        return shopId;
    }

    @Override
    public int getValidationErrorStringResId() {
        // Returns the first rule that fails, in order. The id checks come first because the goal
        // checks below call getAccount and getCategory, which look up by these ids. A null id
        // there would reach the repository.
        if (receiptId == null) return R.string.validation_error_transaction_orphan;
        if (categoryId == null) return R.string.validation_error_category_missing;
        if (accountId == null) return R.string.validation_error_account_missing;

        // A goal account must have at least the amount available. For example, with 3000
        // available, an amount of 5000 fails and 3000 passes, since only "strictly less" fails.
        // Each getAccount call here is a separate repository lookup.
        if (getAccount().isGoalAccount() && AccountBalance.forGoal(getAccount().getGoalId()).availableBalance() < amount)
            return R.string.validation_error_goal_not_enough;

        // Goal accounts accept only expense categories.
        if (getAccount().isGoalAccount() && !getCategory().isExpense())
            return R.string.validation_error_not_an_expense;

        return 0;
    }

    public Boolean isExcludedFromSummary() {
        return isExcludedFromSummary;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Stores only the id, so a null category throws here.
     */
    public void setCategory(Category category) {
        this.categoryId = category.getId();
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setExcludedFromSummary(Boolean excludedFromSummary) {
        this.isExcludedFromSummary = excludedFromSummary;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceiptId(Integer receiptId) {
        this.receiptId = receiptId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    @Override
    public boolean softDelete() {
        // Soft-deletes this row first. It then invalidates the receipt's entry in EntityRepository
        // before reading it back, so the transaction count is taken after this deletion. If that
        // count is 0, the receipt is soft-deleted too, and the result is true only when both
        // deletions succeed.
        boolean success = super.softDelete();
        EntityRepository.forClass(Receipt.class).invalidate(receiptId);
        if (getReceipt().getTransactions().size() == 0) success &= getReceipt().softDelete();

        return success;
    }

    public boolean softDeleteWithoutReceiptDeletion() {
        // Leaves the receipt alone even when this was its last transaction.
        return super.softDelete();
    }

    @Override
    public String toString() {
        return "Transaction{" +
                "amount=" + amount +
                ", name='" + name + '\'' +
                ", receiptId=" + receiptId +
                ", shopId=" + shopId +
                ", categoryId=" + categoryId +
                ", accountId=" + accountId +
                ", isExcludedFromSummary=" + isExcludedFromSummary +
                "} " + super.toString();
    }
}
