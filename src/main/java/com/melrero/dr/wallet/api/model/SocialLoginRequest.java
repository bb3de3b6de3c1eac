/*
 * Social login body with email and access token, where login_or_register defaults to true.
 */
package com.melrero.dr.wallet.api.model;

public class SocialLoginRequest {
    public String email;
    public String access_token;
    public Boolean login_or_register = true;

    public SocialLoginRequest(String email, String accessToken) {
        this.email = email;
        this.access_token = accessToken;
    }

}
