// Stand-in for play-services-auth's GoogleSignInApi (not rebuilt here). Signing in is choosing a
// Google account on the device (the platform account chooser); the result intent carries its name
// (AccountManager.KEY_ACCOUNT_NAME), and the account's ID token is "google:<name>".
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    void signOut(GoogleApiClient client);

    final class AccountChooser implements GoogleSignInApi {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE},
                    null, null, null, null);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) return null;
            String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            return new GoogleSignInResult(name == null ? null : new GoogleSignInAccount(name, "google:" + name));
        }

        /**
         * Does nothing here, while the real signOut clears the signed-in account; the account
         * chooser opens on every sign-in either way.
         */
        @Override
        public void signOut(GoogleApiClient client) {
        }
    }
}
