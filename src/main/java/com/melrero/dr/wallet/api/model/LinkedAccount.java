/*
 * Status of one linked account as reported by the server, including shop ids, its last success
 * time and its pending payments. LinkedAccountsResponse wraps a list of them.
 */
package com.melrero.dr.wallet.api.model;

import app.receipt.PendingPayment;

import java.util.Date;
import java.util.List;

public class LinkedAccount {
    public String super_account_name;
    public Integer super_account_id;
    public String account_form_group_name;
    public String message;
    public List<Integer> shop_ids;
    public Date last_succeed_at;
    public Integer account_aggregation_status_code;
    public List<PendingPayment> pending_payments;
    public Integer account_guid;

    public static class LinkedAccountsResponse extends ApiResponse {
        public List<LinkedAccount> accounts;
    }
}
