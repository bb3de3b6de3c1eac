/*
 * Persists a reusable transaction template in the templates table through ORMLite. It holds an
 * amount, a category id, a shop name and a transaction name as nullable values, with plain getters
 * and setters. It is Serializable as well as a BaseModel.
 */
package com.melrero.dr.wallet.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "templates")
public class Template extends BaseModel implements Serializable {
    @DatabaseField
    private Integer amount;

    @DatabaseField(columnName = "category_id")
    private Integer categoryId;

    @DatabaseField(columnName = "shop_name")
    private String shopName;

    @DatabaseField(columnName = "transaction_name")
    private String transactionName;

    public Integer getAmount() {
        return amount;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getTransactionName() {
        return transactionName;
    }

    /**
     * Reports 0 whatever the fields hold. Transaction uses the same hook and returns 0 only when
     * all of its checks pass, so 0 reads as no validation error.
     */
    @Override
    public int getValidationErrorStringResId() {
        return 0;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setTransactionName(String transactionName) {
        this.transactionName = transactionName;
    }
}
