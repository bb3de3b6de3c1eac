/*
 * A transaction between an account and a destination account, with a name, an expense flag and an
 * optional enable flag.
 */
package com.melrero.dr.wallet.api.model;

public class Transaction {
    public Integer id;
    public Integer account_id;
    public Integer destination_account_id;
    public String transaction_name;
    public boolean is_expense;
    public Boolean enable;

    /**
     * Leaves enable null; use the five-argument constructor to set it.
     */
    public Transaction(Integer my_account_id, Integer other_account_id, boolean isExpense, String name) {
        account_id = my_account_id;
        destination_account_id = other_account_id;
        is_expense = isExpense;
        transaction_name = name;
    }

    public Transaction(Integer my_account_id, Integer other_account_id, boolean isExpense, String name, Boolean enabled) {
        account_id = my_account_id;
        destination_account_id = other_account_id;
        enable = enabled;
        is_expense = isExpense;
        transaction_name = name;
    }

    /**
     * Leaves every field at its default: null references, and false for is_expense.
     */
    public Transaction() {}
}
