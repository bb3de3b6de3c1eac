/*
 * Carries whether an execution will run and the minutes left until it does.
 */
package com.melrero.dr.wallet.api.model;

public class ExecutionStatus {
    public Boolean will_execute;
    public Integer minutes_till_execute;
}
