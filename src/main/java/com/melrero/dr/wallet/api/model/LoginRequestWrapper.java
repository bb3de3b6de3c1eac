/*
 * Request body that nests the email and password under a "user" key through UserCredentials.
 */
package com.melrero.dr.wallet.api.model;

public class LoginRequestWrapper {
    public UserCredentials user;

    public LoginRequestWrapper(String email, String password) {
        this.user = new UserCredentials(email, password);
    }

}
