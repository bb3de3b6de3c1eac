/*
 * Aggregation data linking an account and its super account to a start time and a list of form
 * inputs.
 */
package com.melrero.dr.wallet.api.model;

import java.util.Date;
import java.util.List;

public class AccountAggregation {
    public Integer super_account_id;
    public Integer account_id;
    public Date started_at;
    public List<FormInput> account_aggregation_data;
}
