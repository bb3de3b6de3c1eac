/*
 * Holds an input awaiting user approval, either a categorization or a transfer. It points by id or
 * name at the related transfer, a possible duplicate transfer, a transaction, an account, a
 * category and a shop name. It does not extend BaseModel and is written through DatabaseHelper
 * directly. done marks it approved and updates its row.
 */
package com.melrero.dr.wallet.db.model;

import app.db.DatabaseHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pending_inputs")
public class PendingInput {

    public enum PendingInputType {
        CATEGORIZE,
        TRANSFER,
    }

    /**
     * A plain id, not generated, so it must be set before the row is created.
     */
    @DatabaseField(columnName = "id", id = true, uniqueIndex = true)
    private Integer id;
    /**
     * ORMLite stores enums by constant name by default, so renaming a constant breaks the match
     * with rows already stored.
     */
    @DatabaseField
    private PendingInputType type;
    @DatabaseField(columnName = "account_transfer_id")
    private Integer accountTransferId;
    @DatabaseField(columnName = "duplicate_account_transfer_id")
    private Integer duplicateAccountTransferId;
    @DatabaseField(columnName = "transaction_id")
    private Integer transactionId;
    @DatabaseField(columnName = "account_id")
    private Integer accountId;
    @DatabaseField(columnName = "category_id")
    private Integer categoryId;
    @DatabaseField(columnName = "shop_name")
    private String shopName;
    /**
     * Starts false; done sets it true and persists the change.
     */
    @DatabaseField(columnName = "is_approved", index = true)
    private Boolean isApproved = Boolean.FALSE;

    public void done() {
        setIsApproved(Boolean.TRUE);
        DatabaseHelper.getInstance().update(this);
    }

    /**
     * Loads the account on every call; nothing is cached on this object.
     */
    public Account getAccount() {
        return Account.find(accountId);
    }

    public Integer getAccountId() {
        return accountId;
    }

    public Integer getAccountTransferId() {
        return accountTransferId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Integer getDuplicateAccountTransferId() {
        return duplicateAccountTransferId;
    }

    public Integer getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public Integer getTransactionId() {
        return transactionId;
    }

    public PendingInputType getType() {
        return type;
    }

    public Boolean isApproved() {
        return isApproved;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setAccountTransferId(Integer accountTransferId) {
        this.accountTransferId = accountTransferId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setDuplicateAccountTransferId(Integer duplicateAccountTransferId) {
        this.duplicateAccountTransferId = duplicateAccountTransferId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setTransactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }

    public void setType(PendingInputType type) {
        this.type = type;
    }
}
