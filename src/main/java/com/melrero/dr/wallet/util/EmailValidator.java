/*
 * Checks an address against Android's e-mail pattern, and rejects a null address rather than
 * passing it to the matcher.
 */
package com.melrero.dr.wallet.util;

import android.util.Patterns;

/**
 * Checks the form of an e-mail address before it is sent to the server.
 */
public final class EmailValidator {

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
