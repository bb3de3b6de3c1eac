// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (not rebuilt here), Kotlin-era
// Companion API. Logging in is choosing a Facebook account on the device (the platform account
// chooser); its name becomes the token "facebook:<name>", which the backend stand-in takes as that account.
package com.facebook.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final Companion Companion = new Companion();
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    /** The request code the SDK uses for its login activity. */
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private Collection<String> permissions = new ArrayList<>();

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> onResult(resultCode, data, callback));
    }

    private void onResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            callback.onError(new FacebookException("no account chosen"));
            return;
        }
        // Every permission asked for in logInWithReadPermissions counts as granted, unlike the
        // SDK, where the user can decline some.
        AccessToken token = new AccessToken("facebook:" + name, name, permissions);
        AccessToken.Companion.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE},
                null, null, null, null), REQUEST_CODE);
    }

    public static final class Companion {
        public LoginManager getInstance() {
            return instance;
        }
    }
}
