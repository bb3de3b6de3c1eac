/*
 * Models a savings goal with a title, target amount, end date, status and color, tied to its own
 * Account whose goal_id holds the goal's id. createWithAccount inserts the goal and then the
 * account. reserve moves money into that account through an AccountTransfer, and
 * getCurrentReservedAmount reads the account's balance. softDelete removes the goal, the transfers
 * into its account, and the account itself.
 */
package com.melrero.dr.wallet.db.model;

import com.melrero.dr.wallet.R;
import app.db.EntityRepository;
import app.db.QueryBuilder;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "goals")
public class Goal extends BaseModel implements Serializable {

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DONE = 1;

    public static String STATUS_ID = "goals.status_id";

    public static Goal find(Integer id) {
        return EntityRepository.forClass(Goal.class).findById(id);
    }

    /**
     * Lists non-deleted goals with the given status, newest id first.
     */
    public static List<Goal> getAll(int statusId) {
        QueryBuilder query = new QueryBuilder(Goal.class)
                .select("id")
                .whereBoolean("is_deleted", false)
                .whereEq(STATUS_ID, statusId)
                .orderBy("id desc");
        return EntityRepository.forClass(Goal.class).findAllByQuery(query);
    }


    @DatabaseField
    private String title;

    @DatabaseField
    private String note;

    @DatabaseField
    private Integer amount;

    @DatabaseField(columnName = "ended_at", canBeNull = true, dataType = DataType.DATE_LONG)
    protected Date endedAt;

    @DatabaseField(columnName = "status_id", index = true, defaultValue = "0")
    private Integer statusId = STATUS_NORMAL;

    @DatabaseField(canBeNull = false)
    private int color = 0xff00bfa5;


    public Goal() {
        super();
    }

    /**
     * The goal must be created first so its generated id can be stored on the account. The account
     * name is the title cut to ten characters plus an ellipsis, so 'Vacation in Spain' becomes
     * 'Vacation i...'. The title must be non-null. Returns null when the goal insert fails.
     */
    public Account createWithAccount() {
        if (super.create()) {
            String name = title.length() > 10 ? (title.substring(0, 10) + "...") : title;
            Account newAccount = new Account(name, 0, false);
            newAccount.setGoalId(id);
            newAccount.create();
            return newAccount;
        } else {
            return null;
        }
    }

    public void done() {
        this.statusId = STATUS_DONE;
        this.update();
    }

    public Account getAccount() {
        return EntityRepository.forClass(Account.class).findFirstByInt("goal_id", id);
    }

    public Integer getAmount() {
        return amount;
    }

    public int getColor() {
        return color;
    }

    /**
     * Requires the linked account to exist, because getAccount's result is used directly.
     */
    public int getCurrentReservedAmount() {
        return getAccount().getCurrentBalance();
    }

    public Date getEndedAt() {
        return endedAt;
    }

    public String getNote() {
        return note;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getValidationErrorStringResId() {
        if (title == null || title.length() == 0) {
            return R.string.validation_blank_goal_title;
        }
        // A zero target is rejected the same way as a missing one.
        if (amount == null || amount == 0) {
            return R.string.validation_blank_goal_amount;
        }
        return 0;
    }

    /**
     * Transfers from the first account in Account.findAllSorted, which must be non-empty, to the
     * goal's account, dated now. The transfer is marked excluded from summary before it is saved.
     */
    public void reserve(Integer amount) {
        Account defaultAccount = Account.findAllSorted().get(0);
        AccountTransfer goalTransfer = new AccountTransfer(
                amount,
                defaultAccount.getId(),
                this.getAccount().getId(),
                new Date(),
                null
        );
        goalTransfer.setExcludedFromSummary(true);
        goalTransfer.save();
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The &= operator evaluates every transfer even after a failure. The final && skips the
     * account's softDelete when any earlier step failed. getAccount must return an account, or the
     * loop throws.
     */
    @Override
    public boolean softDelete() {
        boolean result = super.softDelete();
        Account account = getAccount();
        for (AccountTransfer transfer : EntityRepository.forClass(AccountTransfer.class).findAllByInt("to_account_id", account.getId())) {
            result &= transfer.softDelete();
        }
        return result && account.softDelete();
    }

}
