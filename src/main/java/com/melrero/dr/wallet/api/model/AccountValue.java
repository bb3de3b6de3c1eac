/*
 * Pairs an account id with an integer value in public fields.
 */
package com.melrero.dr.wallet.api.model;

public class AccountValue {

    public Integer account_id;
    public Integer value;

    public AccountValue(Integer account_id, Integer value) {
        this.account_id = account_id;
        this.value = value;
    }
}
