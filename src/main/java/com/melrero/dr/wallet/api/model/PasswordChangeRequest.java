/*
 * Request body holding only the current password, under current_password.
 */
package com.melrero.dr.wallet.api.model;

public class PasswordChangeRequest {
    public String current_password;

    public PasswordChangeRequest(String oldPassword) {
        current_password = oldPassword;
    }
}
