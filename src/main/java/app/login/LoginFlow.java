/*
 * Handles signing in and signing up: e-mail login, e-mail registration, guest trial login, trial
 * confirmation, and Google or Facebook token sign-in. Each path sends a request through
 * DrWalletApi and handles the reply in a callback class. Logins that return a session (e-mail,
 * social and trial) follow the same order: clearLocalData wipes the previous session, UserSession
 * is initialized from the reply, and onAuthSuccess restarts services, records analytics and posts
 * a LoginEvent. Registration and trial confirmation instead show a mail-confirmation message and
 * post a CloseDialogEvent. State is shared through PrefStore, the current UserSession and the
 * database tables, which the clear methods reset.
 */
package app.login;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.Request;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.api.model.ConfirmTrialRequest;
import com.melrero.dr.wallet.api.model.LoginRequest;
import com.melrero.dr.wallet.api.model.LoginRequestWrapper;
import com.melrero.dr.wallet.api.model.SignUpRequest;
import com.melrero.dr.wallet.api.model.SocialLoginRequest;
import com.melrero.dr.wallet.api.model.TrialRegistrationRequest;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.LaunchActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.AppsFlyerTracker;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.ToastHelper;
import com.melrero.dr.wallet.util.WaitDialog;

import app.dashboard.OfferSection;

import app.db.DatabaseHelper;

import app.dialog.LoginPromptDialog;

import events.CloseDialogEvent;
import events.LoginEvent;

import startup.StartupHelper;

import java.io.IOException;
import java.sql.SQLException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class LoginFlow {
    /**
     * Single shared instance; static entry points such as loginOrConfirmTrial and the callbacks
     * reach the instance methods through it.
     */
    public static final LoginFlow INSTANCE = new LoginFlow();

    /**
     * Declaration order matters, because onAuthSuccess picks the analytics label by ordinal: LOGIN
     * is 0 and LOGIN_FROM_TRIAL_MODE is 4. Reordering or inserting constants changes which label
     * each mode gets.
     */
    public enum AuthMode {
        LOGIN,
        REGISTER,
        REGISTER_AND_LOGIN,
        TRIAL_REGISTER,
        LOGIN_FROM_TRIAL_MODE
    }

    /**
     * Fetches a guest token off the UI thread. onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, so the wait dialog is created before the request and dismissed after
     * it. A null token counts as failure.
     */
    public static final class TrialLoginTask extends AsyncTask<Void, Void, AuthToken> {
        public final FragmentActivity activity;
        public final Function1<AuthToken, Unit> callback;
        /**
         * Stays null until onPreExecute runs, which is why onPostExecute checks it before
         * dismissing.
         */
        public AlertDialog progressDialog;

        @SuppressWarnings("unchecked")
        public TrialLoginTask(FragmentActivity activity, Function1<? super AuthToken, Unit> callback) {
            this.activity = activity;
            // The unchecked cast only narrows the parameter's wildcard type so the stored callback
            // can be invoked with an AuthToken.
            this.callback = (Function1<AuthToken, Unit>) callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = WaitDialog.createWaitDialog(this.activity);
        }

        @Override
        public AuthToken doInBackground(Void... params) {
            return DrWalletApi.getService().trialLogin();
        }

        @Override
        public void onPostExecute(AuthToken authToken) {
            AppCompatDialog dialog = this.progressDialog;
            // The dialog is dismissed before the callback runs, so it is closed even if the
            // callback starts a new screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (authToken != null) {
                this.callback.invoke(authToken);
            } else {
                // A null token from trialLogin shows a short toast, and the callback is not
                // invoked, so no session is created.
                Context context = this.activity;
                Toast.makeText(context, context.getString(R.string.guest_login_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Full wipe: preferences are always cleared, then registered clearables, then the tables are
     * recreated. A SQLException is reported rather than thrown, so the wipe never fails the
     * caller.
     */
    public final void clearAllData() {
        PrefStore.clearPreferences();
        ClearableRegistry.clearAll();
        try {
            DatabaseHelper.getInstance().recreateTables();
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Same wipe as clearAllData, except preferences are cleared only when an auth token is stored,
     * and a SQLException is only printed. Login callbacks call this before initializing the new
     * user, so the fresh session is not erased afterwards.
     */
    public final void clearLocalData() {
        if (PrefStore.authToken.get() != null) {
            PrefStore.clearPreferences();
        }
        ClearableRegistry.clearAll();
        try {
            DatabaseHelper.getInstance().recreateTables();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply goes to TrialConfirmCallback, which only shows the mail-confirmation message; the
     * session is not replaced here.
     */
    public final void confirmTrialAccount(String trialToken, String email, String password, FragmentActivity activity) {
        DrWalletApi.getService().confirmTrial(new TrialRegistrationRequest(trialToken, email, password), new TrialConfirmCallback(activity));
    }

    /**
     * Common tail of every successful login. It shows a toast, watches connectivity for sync,
     * restarts services and startup work, then derives a label from authMode for analytics.
     * Finally it posts a LoginEvent for listeners.
     */
    public final void onAuthSuccess(FragmentActivity activity, AuthMode authMode) {
        String actionName;
        ToastHelper.showToast(activity.getString(R.string.login_completed));
        SyncManager.listenForConnectivity();
        // Only a LaunchActivity has services to restart; other activities skip this step.
        if (activity instanceof LaunchActivity) {
            ((LaunchActivity) activity).restartServices();
        }
        StartupHelper.restart(activity);
        new OfferSection(null).onDetached();
        // Worked example: TRIAL_REGISTER has ordinal 3, so the label is the trial_register string.
        // Analytics then runs because the mode is not LOGIN_FROM_TRIAL_MODE, and censusTarget is
        // set to true.
        switch (authMode.ordinal()) {
            case 0:
                actionName = activity.getString(R.string.login);
                break;
            case 1:
                actionName = activity.getString(R.string.register);
                break;
            case 2:
                actionName = activity.getString(R.string.register_and_login);
                break;
            case 3:
                actionName = activity.getString(R.string.trial_register);
                break;
            case 4:
                actionName = activity.getString(R.string.login_from_trial_mode);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // A trial-to-account login skips session id, login logging and ad-id tracking.
        if (authMode != AuthMode.LOGIN_FROM_TRIAL_MODE) {
            Analytics.setSessionId(PrefStore.userIdV2.get());
            AnalyticsLogger.logLogin(TuplesKt.to("value", actionName));
            Analytics.trackAdIdFromContext(actionName, activity.getApplicationContext());
        }
        // All three registration modes mark the census target; LOGIN and LOGIN_FROM_TRIAL_MODE
        // leave it unchanged.
        if (authMode == AuthMode.REGISTER_AND_LOGIN || authMode == AuthMode.REGISTER || authMode == AuthMode.TRIAL_REGISTER) {
            PrefStore.censusTarget.put(Boolean.TRUE);
        }
        EventBus.getDefault().post(new LoginEvent());
    }

    public static final void loginWithEmail(FragmentActivity activity, String email, String password) {
        DrWalletApi.getService().login(new LoginRequest(email, password), new LoginCallback(activity, email));
    }

    /**
     * For a trial session, a ConfirmTrialRequest carrying the stored trial token upgrades the
     * guest account. Otherwise a plain Request creates or logs in a user. createOrConfirmAccount
     * routes each type to its own endpoint.
     */
    public final void loginWithFacebook(FragmentActivity activity, String email, String accessToken) {
        Boolean isTrial = UserSession.getCurrent().isTrial();
        String strTrialToken;
        if (isTrial) {
            strTrialToken = UserSession.getCurrent().getTrialToken();
            ConfirmTrialRequest confirmTrialRequest = new ConfirmTrialRequest(accessToken, true, strTrialToken);
            createOrConfirmAccount(activity, email, confirmTrialRequest, isTrial.booleanValue());
        } else {
            Request authRequest = new Request(accessToken, false);
            createOrConfirmAccount(activity, email, authRequest, isTrial.booleanValue());
        }
    }

    public final void loginWithGoogle(FragmentActivity activity, String email, String accessToken, String trialToken) {
        // A non-null trial token means a guest is upgrading, so a SignUpRequest is sent instead of
        // a SocialLoginRequest.
        boolean trial = trialToken != null;
        Object socialLoginRequest = trial ? new SignUpRequest(email, accessToken, trialToken) : new SocialLoginRequest(email, accessToken);
        createOrConfirmAccount(activity, email, socialLoginRequest, trial);
    }

    /**
     * Shows a non-cancelable wait dialog, then picks the endpoint from the runtime type of
     * request. The dialog is handed to UserCreateCallback, which dismisses it on success or
     * failure.
     */
    public final void createOrConfirmAccount(FragmentActivity activity, String email, Object request, boolean trial) {
        ProgressDialog dialog = Dialogs.createProgressDialog(activity, activity.getString(R.string.msg_wait_for_login));
        dialog.setCancelable(false);
        dialog.show();
        UserCreateCallback userCreateCallback = new UserCreateCallback(dialog, email, activity, trial);
        if (request instanceof SocialLoginRequest) {
            DrWalletApi.getService().createUserWithGoogleToken((SocialLoginRequest) request, userCreateCallback);
        } else if (request instanceof SignUpRequest) {
            DrWalletApi.getService().confirmTrialWithGoogleToken((SignUpRequest) request, userCreateCallback);
        } else if (request instanceof Request) {
            DrWalletApi.getService().createUserWithFacebookToken((Request) request, userCreateCallback);
        } else if (request instanceof ConfirmTrialRequest) {
            DrWalletApi.getService().confirmTrialWithFacebookToken((ConfirmTrialRequest) request, userCreateCallback);
        }
    }

    public final void registerAccount(String email, String password, FragmentActivity activity) {
        DrWalletApi.getService().register(new LoginRequestWrapper(email, password), new RegisterCallback(activity));
    }

    public static final void onSignInResult(final FragmentActivity activity, int requestCode, int resultCode, final Intent data) {
        // 230 is the request code GoogleSignInHelper starts the sign-in with.
        if (resultCode == Activity.RESULT_OK && requestCode == 230 && data != null) {
            // The sign-in result is read on a background thread. onPostExecute then runs on the UI
            // thread, where showing toasts and dialogs is allowed.
            new AsyncTask<Unit, Void, Pair<String, String>>() {
                @Override
                public Pair<String, String> doInBackground(Unit... params) {
                    try {
                        return GoogleSignInHelper.INSTANCE.handleSignInResult(activity, data);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onPostExecute(Pair<String, String> result) {
                    String email = result.getFirst();
                    String token = result.getSecond();
                    // A missing e-mail or token is treated like a failed result: it shows a toast
                    // and reopens the login prompt for the current trial state.
                    if (email == null || token == null) {
                        ToastHelper.showToast(activity.getString(R.string.login_failed));
                        Boolean trial = UserSession.getCurrent().isTrial();
                        LoginPromptDialog.Factory factory = LoginPromptDialog.factory;
                        factory.create(trial.booleanValue()).show(activity.getSupportFragmentManager(), "");
                        return;
                    }
                    // A null trial token here makes loginWithGoogle send a plain
                    // SocialLoginRequest.
                    String trialToken = UserSession.getCurrent().getTrialToken();
                    LoginFlow loginFlow = LoginFlow.INSTANCE;
                    loginFlow.loginWithGoogle(activity, email, token, trialToken);
                }
            }.execute(new Unit[0]);
            // Returning here keeps the failure path below from also running after a valid result.
            return;
        }
        // Reached when the result is not OK, the request code differs, or data is null.
        ToastHelper.showToast(activity.getString(R.string.login_failed));
        Boolean isTrial = UserSession.getCurrent().isTrial();
        LoginPromptDialog.Factory factory = LoginPromptDialog.factory;
        factory.create(isTrial.booleanValue()).show(activity.getSupportFragmentManager(), "");
    }

    /**
     * A trial session confirms the guest account with these credentials. Otherwise a new account
     * is registered; this path does not log in.
     */
    public static final void loginOrConfirmTrial(FragmentActivity activity, String email, String password) {
        Boolean isTrialCurrent = UserSession.getCurrent().isTrial();
        String trialToken = UserSession.getCurrent().getTrialToken();
        if (isTrialCurrent.booleanValue()) {
            INSTANCE.confirmTrialAccount(trialToken, email, password, activity);
        } else {
            INSTANCE.registerAccount(email, password, activity);
        }
    }

    public static final void resetAndOpenMain(FragmentActivity activity) {
        INSTANCE.clearAllData();
        openMainActivity(activity);
    }

    /**
     * The tutorial flag is written after clearAllData so the wipe does not erase it.
     */
    public static final void resetAndOpenMainWithFlag(FragmentActivity activity) {
        INSTANCE.clearAllData();
        PrefStore.tutorial.put("dlkandklanldka", Boolean.TRUE);
        openMainActivity(activity);
    }

    public static final void openMainActivity(FragmentActivity activity) {
        // Clearing the task makes MainActivity the only activity, so back does not return to
        // screens from the old session.
        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The callback runs only with a non-null token. It clears the old data, stores the trial
     * session and then reports TRIAL_REGISTER, so the new session is in place before onAuthSuccess
     * starts services.
     */
    public final void trialLogin2(FragmentActivity requireActivity) {
        new TrialLoginTask(requireActivity, token -> {
            LoginFlow loginFlow = LoginFlow.INSTANCE;
            loginFlow.clearLocalData();
            UserSession.initializeTrialUser(token.auth_token, token.id, token.trial_token);
            loginFlow.onAuthSuccess(requireActivity, LoginFlow.AuthMode.TRIAL_REGISTER);
            return Unit.INSTANCE;
        }).execute(new Void[0]);
    }

    /**
     * Handles replies from all four social endpoints. It owns the wait dialog that
     * createOrConfirmAccount showed, and keeps the trial flag so a failure can reopen the matching
     * login prompt.
     */
    private static final class UserCreateCallback implements Callback<com.melrero.dr.wallet.api.model.UserSession> {
        private final FragmentActivity activity;
        private final String email;
        private final ProgressDialog progressDialog;
        private final boolean trial;

        public UserCreateCallback(ProgressDialog progressDialog, String email, FragmentActivity activity, boolean trial) {
            this.progressDialog = progressDialog;
            this.email = email;
            this.activity = activity;
            this.trial = trial;
        }

        @Override
        public void success(com.melrero.dr.wallet.api.model.UserSession loginResponse, Response response) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // A successful HTTP reply with no body goes down the failure path with a null error.
            if (loginResponse == null) {
                failure(null);
                return;
            }
            LoginFlow loginFlow = LoginFlow.INSTANCE;
            loginFlow.clearLocalData();
            UserSession.initializeUser(loginResponse.token, this.email, loginResponse.id);
            String string = loginResponse.id.toString();
            String str = this.email;
            Application application = this.activity.getApplication();
            AppsFlyerTracker.setCustomerUser(string, str, application);
            FragmentActivity activity = this.activity;
            Boolean userCreated = loginResponse.user_created;
            AuthMode authMode;
            // user_created decides the mode: true gives REGISTER, false gives LOGIN, and null
            // gives REGISTER_AND_LOGIN.
            if (Boolean.TRUE.equals(userCreated)) {
                authMode = AuthMode.REGISTER;
            } else if (Boolean.FALSE.equals(userCreated)) {
                authMode = AuthMode.LOGIN;
            } else {
                if (userCreated != null) {
                    throw new NoWhenBranchMatchedException();
                }
                authMode = AuthMode.REGISTER_AND_LOGIN;
            }
            loginFlow.onAuthSuccess(activity, authMode);
        }

        /**
         * The dialog and button index from the click listener are ignored; only the trial flag
         * chooses the prompt variant.
         */
        public static final void showRetryDialog(boolean trial, FragmentActivity activity, DialogInterface dialog, int i) {
            LoginPromptDialog.factory.create(trial).show(activity.getSupportFragmentManager(), "");
        }

        @Override
        public void failure(RetrofitError e) {
            // Dismissing is skipped while the activity is finishing, since its window may already
            // be going away.
            if (!this.activity.isFinishing() && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            ErrorHandler.showError(e);
            // The alert cannot be canceled, so the user must press OK, which reopens the login
            // prompt.
            Dialogs.createBuilder(this.activity).setMessage(this.activity.getString(R.string.error_sign_in_failed)).setCancelable(false)
                    .setPositiveButton(this.activity.getString(R.string.ok), (dialogInterface, i) -> showRetryDialog(this.trial, this.activity, dialogInterface, i)).show();
        }
    }

    private static final class RegisterCallback extends DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse> {
        private final FragmentActivity activity;

        public RegisterCallback(FragmentActivity activity) {
            super(activity, "しばらくお待ちください", Boolean.FALSE);
            this.activity = activity;
        }

        @Override
        public void onSuccess(DrWalletApi.SimpleResponse simpleResponse, Response response) {
            // Registration does not sign in; the user is told to confirm by e-mail.
            Dialogs.createBuilder(this.activity).setMessage(this.activity.getString(R.string.email_confirmation_send)).setPositiveButton(this.activity.getString(R.string.ok), null).show();
            // The e-mail dialog that sent the registration closes.
            EventBus.getDefault().post(new CloseDialogEvent());
        }

        @Override
        public void onError(RetrofitError error) {
            // A 409 status means the address is taken. Errors without a response, such as network
            // failures, go to the general error handler.
            if (error.getResponse() != null && error.getResponse().getStatus() == 409) {
                ToastHelper.showToast(this.activity.getString(R.string.already_registered));
            } else {
                ErrorHandler.showError(error);
            }
        }
    }

    private static final class LoginCallback extends DrWalletApi.ProgressCallback<com.melrero.dr.wallet.api.model.UserSession> {
        private final FragmentActivity activity;
        private final String email;

        public LoginCallback(FragmentActivity activity, String email) {
            super(activity, "しばらくお待ちください", Boolean.FALSE);
            this.activity = activity;
            this.email = email;
        }

        @Override
        public void onSuccess(com.melrero.dr.wallet.api.model.UserSession t, Response httpResponse) {
            LoginFlow loginFlow = LoginFlow.INSTANCE;
            loginFlow.clearLocalData();
            UserSession.initializeUser(t.token, this.email, t.id);
            String string = t.id.toString();
            String str = this.email;
            Application application = this.activity.getApplication();
            AppsFlyerTracker.setCustomerUser(string, str, application);
            Boolean userCreated = t.user_created;
            AuthMode authMode;
            if (Boolean.TRUE.equals(userCreated)) {
                authMode = AuthMode.REGISTER;
            } else if (Boolean.FALSE.equals(userCreated)) {
                authMode = AuthMode.LOGIN;
            } else {
                if (userCreated != null) {
                    throw new NoWhenBranchMatchedException();
                }
                authMode = AuthMode.REGISTER_AND_LOGIN;
            }
            loginFlow.onAuthSuccess(this.activity, authMode);
        }

        @Override
        public void onError(RetrofitError e) {
            ErrorHandler.showError(e);
            // A failed login shows the shared error handling, then a plain alert; the login prompt
            // is not reopened.
            Dialogs.createBuilder(this.activity).setMessage(this.activity.getString(R.string.login_failed)).setPositiveButton(this.activity.getString(R.string.ok), null).show();
        }
    }

    private static final class TrialConfirmCallback extends DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse> {
        private final FragmentActivity activity;

        public TrialConfirmCallback(FragmentActivity activity) {
            super(activity, "しばらくお待ちください", Boolean.FALSE);
            this.activity = activity;
        }

        @Override
        public void onSuccess(DrWalletApi.SimpleResponse response, Response httpResponse) {
            Dialogs.createBuilder(this.activity).setMessage(this.activity.getString(R.string.email_confirmation_send)).setPositiveButton(this.activity.getString(R.string.ok), null).show();
            // The e-mail dialog that sent the registration closes.
            EventBus.getDefault().post(new CloseDialogEvent());
            // Unlike RegisterCallback, this also restarts startup work, since the trial session
            // stays active after confirmation.
            StartupHelper.restart(this.activity);
        }

        @Override
        public void onError(RetrofitError error) {
            // Same 409 handling as RegisterCallback.
            if (error.getResponse() != null && error.getResponse().getStatus() == 409) {
                ToastHelper.showToast(this.activity.getString(R.string.already_registered));
            } else {
                ErrorHandler.showError(error);
            }
        }
    }
}
