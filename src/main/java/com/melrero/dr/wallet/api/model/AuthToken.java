/*
 * Holds the auth token, trial token and numeric id returned when authenticating.
 */
package com.melrero.dr.wallet.api.model;

public class AuthToken {
    public String auth_token;
    public String trial_token;
    public Integer id;
}
