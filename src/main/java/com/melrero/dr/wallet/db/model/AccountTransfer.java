/*
 * Transfers of an amount from one account to another on a date, mapped to the account_transfers
 * table through ORMLite. Account.getInOut sums these rows and uses the SUM_AMOUNT_FAST expression
 * and the from/to ids to tell income from expense. Table-qualified column constants serve joined
 * queries. Validation returns a string resource id for the first missing or inconsistent field.
 */
package com.melrero.dr.wallet.db.model;

import com.melrero.dr.wallet.R;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.db.EntityRepository;

import java.util.Date;

@DatabaseTable(tableName = "account_transfers")
public class AccountTransfer extends BaseModel {

    public static final String GUID = "account_transfers.guid";
    public static final String ID = "account_transfers.id";
    public static final String IS_DELETED = "account_transfers.is_deleted";
    public static final String CREATED_AT = "account_transfers.created_at";
    public static final String TRANSACTED_AT = "account_transfers.transacted_at";
    /**
     * Multiplies the amount by 0/1 flags, so deleted or excluded-from-summary rows add zero inside
     * a grouped sum; the result column is named sum.
     */
    public static final String SUM_AMOUNT_FAST = "sum(amount * (NOT account_transfers.is_deleted) * (NOT account_transfers.is_excluded_from_summary)) as sum";

    @DatabaseField
    private int amount = 0;

    @DatabaseField
    private String name;

    /**
     * Not null and indexed, because Account filters and joins transfers on both account ids.
     */
    @DatabaseField(canBeNull = false, columnName = "from_account_id", index = true)
    private Integer fromAccountId;

    @DatabaseField(canBeNull = false, columnName = "to_account_id", index = true)
    private Integer toAccountId;

    /**
     * Nullable as a column, but validation rejects a missing date; it is indexed for the
     * date-range filters in Account.getInOut.
     */
    @DatabaseField(canBeNull = true, columnName = "transacted_at", dataType = DataType.DATE_LONG, index = true)
    private Date transactedAt;

    /**
     * Excluded transfers are zeroed by SUM_AMOUNT_FAST but still counted when Account.getInOut
     * runs with transactions left out, as it does for goal accounts.
     */
    @DatabaseField(canBeNull = false, columnName = "is_excluded_from_summary", defaultValue = "0")
    private Boolean isExcludedFromSummary = false;

    @DatabaseField(columnName = "note")
    private String note;

    public AccountTransfer() {}
    /**
     * Leaves name unset and isExcludedFromSummary false.
     */
    public AccountTransfer(int amount, Integer fromAccountId, Integer toAccountId, Date transactedAt, String note) {
        this.amount = amount;
        this.fromAccountId = fromAccountId;
        this.toAccountId = toAccountId;
        this.transactedAt = transactedAt;
        this.note = note;
    }

    public static AccountTransfer find(Integer id) {
        return EntityRepository.forClass(AccountTransfer.class).findById(id);
    }

    public int getAmount() {
        return amount;
    }

    public Account getFromAccount() {
        // Loads the account from the repository on each call; nothing is cached.
        return EntityRepository.forClass(Account.class).findById(fromAccountId);
    }

    public Integer getFromAccountId() {
        return fromAccountId;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public Account getToAccount() {
        return EntityRepository.forClass(Account.class).findById(toAccountId);
    }

    public Integer getToAccountId() {
        return toAccountId;
    }

    public Date getTransactedAt() {
        return transactedAt;
    }

    @Override
    public int getValidationErrorStringResId() {
        // Checks run in order and the first failure wins; for example, a zero amount between the
        // same account returns the zero-amount message. Only a 0 result means valid, and negative
        // amounts pass.
        if (fromAccountId == null) return R.string.validation_account_transfer_from_account_is_blank;
        if (toAccountId == null) return R.string.validation_account_transfer_to_account_is_blank;
        if (amount == 0) return R.string.validation_account_transfer_amount_is_zero;
        if (transactedAt == null) return R.string.validation_account_transfer_transacted_at_is_blank;
        // Compares the Integer values, not references.
        if (fromAccountId.equals(toAccountId)) return R.string.validation_account_transfer_from_account_and_to_account_is_same_account;
        return 0;
    }

    public Boolean isExcludedFromSummary() {
        return isExcludedFromSummary;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setExcludedFromSummary(Boolean excludedFromSummary) {
        isExcludedFromSummary = excludedFromSummary;
    }

    public void setFromAccountId(Integer fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setToAccountId(Integer toAccountId) {
        this.toAccountId = toAccountId;
    }

    public void setTransactedAt(Date transactedAt) {
        this.transactedAt = transactedAt;
    }

    @Override
    public String toString() {
        return "AccountTransfer{" +
                "amount=" + amount +
                ", fromAccountId=" + fromAccountId +
                ", toAccountId=" + toAccountId +
                ", transactedAt=" + transactedAt +
                ", isExcludedFromSummary=" + isExcludedFromSummary +
                ", note=" + note +
                "} " + super.toString();
    }
}
