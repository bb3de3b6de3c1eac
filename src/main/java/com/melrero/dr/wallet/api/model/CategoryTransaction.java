/*
 * Pairs a category guid with a transaction name in two public fields that the constructor fills
 * directly.
 */
package com.melrero.dr.wallet.api.model;

public class CategoryTransaction {
    public Integer category_guid;
    public String transaction_name;

    public CategoryTransaction(Integer category_guid, String transactionName) {
        this.category_guid = category_guid;
        this.transaction_name = transactionName;
    }
}
