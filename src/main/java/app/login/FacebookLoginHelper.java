/*
 * Runs Facebook login and reads the user's email. logIn reuses the current access token if it is
 * still active. Otherwise it registers a LoginResultCallback on the lazily created CallbackManager
 * and starts a login that asks for the "email" read permission. For the callback to fire, the host
 * activity must forward its results through onActivityResult. Both paths end in fetchEmail, which
 * sends an async Graph "me" request and calls the success function with the token string and the
 * email.
 */
package app.login;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

public final class FacebookLoginHelper {
    public static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();
    /**
     * Created on first use. Login callbacks fire only if activity results are forwarded to this
     * manager through onActivityResult.
     */
    public static final Lazy callbackManager = LazyKt.lazy(() -> CallbackManager.Factory.create());

    public final CallbackManager getCallbackManager() {
        return (CallbackManager) callbackManager.getValue();
    }

    public final boolean hasActiveToken() {
        return AccessToken.Companion.isCurrentAccessTokenActive();
    }

    public final void logIn(FragmentActivity activity, Function2<? super String, ? super String, Unit> success, Function1<? super String, Unit> error) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(error, "error");
        AccessToken accessToken = AccessToken.Companion.getCurrentAccessToken();
        // An active token skips the login UI, and success gets its answer straight from the Graph
        // request.
        if (hasActiveToken() && accessToken != null) {
            fetchEmail(accessToken, success);
            return;
        }
        LoginManager.Companion companion = LoginManager.Companion;
        // The callback is built from this call's success and error functions and is registered
        // before login starts, so the result goes to them.
        companion.getInstance().registerCallback(getCallbackManager(), new LoginResultCallback(success, error));
        companion.getInstance().logInWithReadPermissions(activity, CollectionsKt.listOf("email"));
    }

    /**
     * Static entry point used by LoginResultCallback after a successful login.
     */
    public static final void requestEmail(FacebookLoginHelper helper, AccessToken token, Function2 onComplete) {
        helper.fetchEmail(token, onComplete);
    }

    public final void fetchEmail(final AccessToken accessToken, final Function2<? super String, ? super String, Unit> onComplete) {
        GraphRequest newMeRequest = GraphRequest.Companion.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public final void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                FacebookLoginHelper.onMeRequestCompleted(onComplete, accessToken, jsonObject, graphResponse);
            }
        });
        Bundle bundle = new Bundle();
        // Limits the Graph "me" response to the email field.
        bundle.putString("fields", "email");
        newMeRequest.setParameters(bundle);
        // Returns at once; onMeRequestCompleted runs when the response arrives.
        newMeRequest.executeAsync();
    }

    public static final void onMeRequestCompleted(Function2 onComplete, AccessToken accessToken, JSONObject jsonObject, GraphResponse response) {
        Intrinsics.checkNotNullParameter(onComplete, "$onComplete");
        Intrinsics.checkNotNullParameter(accessToken, "$accessToken");
        String token = accessToken.getToken();
        // A missing or unreadable "email" field is passed on as null.
        String email;
        try {
            email = jsonObject != null ? jsonObject.getString("email") : null;
        } catch (Throwable throwable) {
            email = null;
        }
        // Arguments are (token, email), and email may be null.
        onComplete.invoke(token, email);
    }

    /**
     * Static, so an activity can forward results without holding the helper; without this
     * forwarding, neither login callback is ever invoked.
     */
    public static final void onActivityResult(int requestCode, int resultCode, Intent data) {
        INSTANCE.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
