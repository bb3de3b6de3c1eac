/*
 * Models a receipt: its transaction date, status, image flag, optional mobile-order shop and note.
 * It owns the Transaction rows whose receipt_id points at it. Amount, category changes and soft
 * deletion all work by walking getTransactions, which lists non-deleted transactions and loads
 * each one by id. The ID and column constants give table-qualified names for joined queries. The
 * status constants fill statusId, where 0 means unset.
 */
package com.melrero.dr.wallet.db.model;

import com.melrero.dr.wallet.R;
import app.db.EntityRepository;
import app.db.QueryBuilder;
import com.melrero.dr.wallet.util.DateRange;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "receipts")
public class Receipt extends BaseModel {

    public static final String ID = "receipts.id";
    public static final String GU_ID = "receipts.guid";
    public static final String IS_DELETED = "receipts.is_deleted";
    public static final String CREATED_AT = "receipts.created_at";
    public static final String TRANSACTED_AT = "receipts.transacted_at";

    // Receipt status.
    public static final int SKIPPED   = 1;
    public static final int COMPLETED = 2;
    public static final int RECEIVED  = 3;
    public static final int PENDING   = 4;
    public static final int FIRST_TIME= 6;
    public static final int INVALID   = 7;


    @DatabaseField(columnName = "has_image")
    private boolean hasImage = false;

    /**
     * Indexed and nullable in the column, though validation rejects a null value.
     */
    @DatabaseField(columnName = "transacted_at", canBeNull = true, dataType = DataType.DATE_LONG, index = true)
    private Date transactedAt;

    @DatabaseField(columnName = "status_id", index = true, canBeNull = false)
    private int statusId;

    @DatabaseField(columnName = "mobile_order_shop_id", canBeNull = true, index = true)
    private Integer mobileOrderShopId;

    @DatabaseField(columnName = "note")
    private String note;


    public Receipt() {
        super();
    }

    public static Receipt find(Integer id) {
        return EntityRepository.forClass(Receipt.class).findById(id);
    }

    /**
     * Lists non-deleted receipts with INVALID status created within the DateRange built from now
     * and -backWardDays (31), newest first.
     */
    public static List<Receipt> findRecentInvalid() {
        List<Receipt> receipts = new ArrayList<>();

        // 遡る日数
        int backWardDays = 31;
        DateRange dateRange = new DateRange(Calendar.getInstance(), -backWardDays);
        QueryBuilder query = new QueryBuilder(Receipt.class)
                .select("id")
                .whereEquals("status_id", INVALID)
                .whereDateRange(dateRange, "created_at")
                .whereBool("is_deleted", Boolean.FALSE)
                .orderBy("created_at desc");

        return EntityRepository.forClass(Receipt.class).findAllByQuery(query);
    }

    /**
     * Sums the amounts of the non-deleted transactions as an int. For 1200 and 300 it returns
     * 1500, and it returns 0 when there are none.
     */
    public int getAmount() {
        int amount = 0;
        for(Transaction tran : getTransactions()) {
            amount += tran.getAmount();
        }
        return amount;
    }

    public Integer getMobileOrderShopId() {
        return mobileOrderShopId;
    }

    public String getNote() {
        return note;
    }

    public int getStatusId() {
        return this.statusId;
    }

    public Date getTransactedAt() {
        return this.transactedAt;
    }

    /**
     * Fetches ids ordered by guid then id, then loads each through the repository. A receipt with
     * n transactions therefore costs one query plus n findById calls.
     */
    public List<Transaction> getTransactions() {
        List<Transaction> transactions = new ArrayList<>();
        QueryBuilder queryBuilder = new QueryBuilder(Transaction.class)
                .select("id")
                .whereEquals("receipt_id", this.id)
                .whereBool("is_deleted", Boolean.FALSE)
                .orderBy("guid, id");
        EntityRepository<Transaction> repository = EntityRepository.forClass(Transaction.class);
        List<Object[]> rows = queryBuilder.queryAll("receipts:getTransactions");
        for (Object[] objects : rows) {
            transactions.add(repository.findById((Integer)objects[0]));
        }
        return transactions;
    }

    @Override
    public int getValidationErrorStringResId() {
        // None of the status constants is 0, so 0 marks a status that was never set.
        if(statusId == 0) {
            return R.string.validation_blank_status;
        }
        if(transactedAt == null) {
            return R.string.validation_blank_transacted_at;
        }
        return 0;
    }

    public boolean hasImage() {
        return hasImage;
    }

    /**
     * Each transaction is updated separately, in getTransactions order.
     */
    public void setCategory(Category category) {
        for(Transaction tran : getTransactions()) {
            tran.setCategory(category);
            tran.update();
        }
    }

    public void setMobileOrderShopId(Integer mobileOrderShopId) {
        this.mobileOrderShopId = mobileOrderShopId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setTransactedAt(Date transactedAt) {
        this.transactedAt = transactedAt;
    }


    /**
     * The receipt is soft-deleted first. Its id stays on the object, so getTransactions still
     * finds the children. The non-short-circuit & runs softDeleteWithoutReceiptDeletion on every
     * transaction even after a false result, and any false makes the whole result false.
     */
    @Override
    public boolean softDelete() {
        boolean result = super.softDelete();
        for(Transaction tran : getTransactions()) {
            result = result & tran.softDeleteWithoutReceiptDeletion();
        }
        return result;
    }

    /**
     * Sets createdAt from the argument; the other base fields keep their defaults.
     */
    public Receipt(boolean hasImage, Date transactedAt, int statusId, Date createdAt, Integer mobileOrderShopId, String note) {
        super();
        this.hasImage = hasImage;
        this.transactedAt = transactedAt;
        this.statusId = statusId;
        this.createdAt = createdAt;
        this.mobileOrderShopId = mobileOrderShopId;
        this.note = note;
    }

    @Override
    public String toString() {
        return "Receipt{" +
                "hasImage=" + hasImage +
                ", transactedAt=" + transactedAt +
                ", statusId=" + statusId +
                ", mobileOrderShopId" + mobileOrderShopId +
                "} " + super.toString();
    }

}
