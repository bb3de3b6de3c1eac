/*
 * Runs a Google sign-in and turns its result into the user's email and an OAuth token for the
 * email scope. startSignIn builds an auto-managed GoogleApiClient whose options request an ID
 * token, email and profile. It keeps the client in the static field and launches the sign-in
 * intent with request code 230. The activity then passes the result intent to handleSignInResult.
 * That method accepts the account only on success with an ID token, tears down the stored client,
 * and exchanges the email for a token. It returns (email, token), or (null, null) on any failure
 * it catches.
 */
package app.login;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import android.accounts.Account;
import android.content.Intent;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.ToastHelper;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class GoogleSignInHelper {
    public static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();
    /**
     * Non-null only between startSignIn and the next handleSignInResult.
     */
    public static GoogleApiClient client;

    public final void startSignIn(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // enableAutoManage ties the client's connection to the activity's lifecycle; a connection
        // failure only shows a toast.
        GoogleApiClient build = new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, buildSignInOptions()).enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public final void onConnectionFailed(ConnectionResult connectionResult) {
                GoogleSignInHelper.onConnectionFailed(connectionResult);
            }
        }).build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        client = build;
        GoogleSignInApi googleSignInApi = Auth.GoogleSignInApi;
        android.content.Intent signInIntent = googleSignInApi.getSignInIntent(build);
        Intrinsics.checkNotNullExpressionValue(signInIntent, "getSignInIntent(...)");
        // Request code 230 lets the activity's onActivityResult recognize this result.
        activity.startActivityForResult(signInIntent, 230);
    }

    public static final void onConnectionFailed(ConnectionResult connectionResult) {
        Intrinsics.checkNotNullParameter(connectionResult, "it");
        ToastHelper.showResourceToast(R.string.google_sign_in_failed);
    }

    public final Pair<String, String> handleSignInResult(FragmentActivity activity, android.content.Intent intent) throws IOException {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(intent, "intent");
        GoogleSignInApi googleSignInApi = Auth.GoogleSignInApi;
        GoogleSignInResult signInResultFromIntent = googleSignInApi.getSignInResultFromIntent(intent);
        GoogleSignInAccount googleSignInAccount = signInResultFromIntent != null ? signInResultFromIntent.getSignInAccount() : null;
        // A result can report success yet carry no ID token, for example; that case counts as
        // failure here, just like a null result or a null account.
        GoogleSignInAccount googleSignInAccount2 = signInResultFromIntent == null || !signInResultFromIntent.isSuccess() || googleSignInAccount == null || googleSignInAccount.getIdToken() == null ? null : googleSignInAccount;
        // The client built for this sign-in is torn down whatever the outcome.
        GoogleApiClient googleApiClient = client;
        if (googleApiClient != null) {
            googleSignInApi.signOut(googleApiClient);
            // stopAutoManage detaches the client from the activity, so a later startSignIn can
            // auto-manage a new client on the same activity.
            googleApiClient.stopAutoManage(activity);
            googleApiClient.disconnect();
        }
        client = null;
        if (googleSignInAccount2 != null) {
            // An account with no email falls through to (null, null).
            String email = googleSignInAccount2.getEmail();
            if (email != null) {
                try {
                    // GoogleAuthUtil.getToken blocks on the network, so this method must not run
                    // on the main thread; an IOException propagates to the caller.
                    String token = GoogleAuthUtil.getToken(activity, new Account(email, "com.google"), "oauth2:email");
                    Intrinsics.checkNotNullExpressionValue(token, "getToken(...)");
                    return TuplesKt.to(email, token);
                } catch (GoogleAuthException e) {
                    // Auth failures are only printed and end in (null, null).
                    e.printStackTrace();
                }
            }
        }
        return TuplesKt.to(null, null);
    }

    public final String getClientId() {
        // Flag 2 is Base64.NO_WRAP; the decoded UTF-8 text is used as the server client ID for
        // requestIdToken.
        byte[] decode = Base64.decode("Nzg0Njg0MDg4OTI4LTZqMXVmOHUzOGcxOTE2a3BxdmVjY3RwcmNkN2hwN2Q5LmFwcHMuZ29vZ2xldXNlcmNvbnRlbnQuY29t", 2);
        Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
        return new String(decode, Charsets.UTF_8);
    }

    public final GoogleSignInOptions buildSignInOptions() {
        // Requesting the ID token is what lets handleSignInResult accept the account, since it
        // rejects results without one.
        GoogleSignInOptions build = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getClientId()).requestEmail().requestProfile().build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }
}
