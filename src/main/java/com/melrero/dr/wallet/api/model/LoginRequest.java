/*
 * Request body sending email and password as top-level fields.
 */
package com.melrero.dr.wallet.api.model;

public class LoginRequest {
    public String email;
    public String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

}
