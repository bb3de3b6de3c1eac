// Stand-in for play-services-auth's GoogleSignInAccount (not rebuilt here): the chosen account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    /**
     * Given even without requestEmail, unlike the real account, where it is then null.
     */
    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
