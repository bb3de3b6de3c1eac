/*
 * Adapts Facebook login outcomes to two Kotlin functions. A success fetches the email and then
 * calls success(token, email). A cancel calls error(null), and a failure calls error with the
 * exception's message.
 */
package app.login;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public final class LoginResultCallback implements FacebookCallback<LoginResult> {
    public final Function1<String, Unit> error;
    public final Function2<String, String, Unit> success;

    public LoginResultCallback(Function2<? super String, ? super String, Unit> function2, Function1<? super String, Unit> function1) {
        this.success = (Function2<String, String, Unit>) function2;
        this.error = (Function1<String, Unit>) function1;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Intrinsics.checkNotNullParameter(loginResult, "result");
        // The success function is not called here; it runs later, after the async email request
        // completes.
        FacebookLoginHelper.requestEmail(FacebookLoginHelper.INSTANCE, loginResult.getAccessToken(), this.success);
    }

    @Override
    public void onCancel() {
        // Null signals a cancel, but an exception's getMessage can also be null.
        this.error.invoke(null);
    }

    @Override
    public void onError(FacebookException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        this.error.invoke(error.getMessage());
    }
}
