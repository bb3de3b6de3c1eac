/*
 * Server reply that holds a single integer balance and no status.
 */
package com.melrero.dr.wallet.api.model;

public class BalanceResponse {
    public Integer balance;
}
