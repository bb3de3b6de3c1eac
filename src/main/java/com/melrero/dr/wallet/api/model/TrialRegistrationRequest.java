/*
 * Request body carrying a trial token together with the email and password to register.
 */
package com.melrero.dr.wallet.api.model;

public class TrialRegistrationRequest {
    public String trial_token;
    public String email;
    public String password;

    public TrialRegistrationRequest(String trialToken, String email, String password) {
        this.trial_token = trialToken;
        this.email = email;
        this.password = password;
    }

}
