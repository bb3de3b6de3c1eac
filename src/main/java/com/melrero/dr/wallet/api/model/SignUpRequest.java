/*
 * Sign-up request body with email, access token and trial token, where new_user defaults to true.
 */
package com.melrero.dr.wallet.api.model;

public class SignUpRequest {
    public String email;
    public String access_token;
    public String trial_token;
    public Boolean new_user = true;

    public SignUpRequest(String email, String accessToken, String trialToken) {
        this.email = email;
        this.access_token = accessToken;
        this.trial_token = trialToken;
    }

}
