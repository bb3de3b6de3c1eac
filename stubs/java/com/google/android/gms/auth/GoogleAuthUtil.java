// Stand-in for play-services-auth's GoogleAuthUtil (not rebuilt here). The OAuth token of a Google
// account is "google:<account name>", which the backend stand-in (stubs/server) takes as that account.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * The scope is ignored and nothing is fetched; the real call blocks while Play services gets a
     * token.
     */
    public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        if (!GOOGLE_ACCOUNT_TYPE.equals(account.type)) throw new GoogleAuthException("not a Google account: " + account.type);
        return "google:" + account.name;
    }
}
