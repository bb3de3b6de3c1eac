/*
 * Email and password pair that LoginRequestWrapper nests under user.
 */
package com.melrero.dr.wallet.api.model;

public class UserCredentials {
    public String email;
    public String password;

    public UserCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
