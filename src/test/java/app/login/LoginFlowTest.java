/*
 * Drives LoginFlow from a bare AppCompatActivity through trial login, e-mail registration and
 * login, confirming a trial into an e-mail user, Google and Facebook sign-in, and logout. The
 * flows finish asynchronously, so each test waits on UserSession.getCurrent() through
 * BackendTest.await. BackendTest resets the app's static state before each test and runs the stub
 * server.
 */
package app.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends BackendTest {
    private AppCompatActivity activity;

    @Before
    public void openActivity() {
        // setup() takes the activity through create, start and resume, so dialogs shown by the
        // flows can attach to it.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void startTrial() throws Exception {
        LoginFlow.INSTANCE.trialLogin2(activity);
        // The trial login counts as done once the session holds an auth token.
        await(() -> UserSession.getCurrent().getAuthToken() != null);
    }

    /** Registration and trial confirmation end in the "confirmation e-mail sent" dialog. */
    private static void awaitConfirmationSent() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private static Intent chosenAccount(String name) {
        // The result data handed to the sign-in result handlers below carries only the chosen
        // account name.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
    }

    @Test
    public void trialLoginStartsATrialSession() throws Exception {
        startTrial();
        assertTrue(UserSession.getCurrent().isTrial());
    }

    @Test
    public void registeredEmailUserCanLogIn() throws Exception {
        // No trial is started here, so the address and password go to loginOrConfirmTrial first,
        // and the login waits for its confirmation dialog.
        LoginFlow.loginOrConfirmTrial(activity, "a@example.com", "secret");
        awaitConfirmationSent();
        LoginFlow.loginWithEmail(activity, "a@example.com", "secret");
        await(() -> "a@example.com".equals(UserSession.getCurrent().getEmail()));
        assertFalse(UserSession.getCurrent().isTrial());
    }

    @Test
    public void confirmedTrialKeepsItsUserForEmailLogin() throws Exception {
        startTrial();
        // The trial's guid is kept to show that confirming and logging in keep the same user
        // rather than making a new one.
        Integer trialUser = UserSession.getCurrent().getGuid();
        LoginFlow.loginOrConfirmTrial(activity, "t@example.com", "secret");
        awaitConfirmationSent();
        LoginFlow.loginWithEmail(activity, "t@example.com", "secret");
        // The trial's sync may bring the e-mail first; the login ends the trial session.
        await(() -> "t@example.com".equals(UserSession.getCurrent().getEmail()) && !UserSession.getCurrent().isTrial());
        assertEquals(trialUser, UserSession.getCurrent().getGuid());
    }

    @Test
    public void googleSignInCreatesTheUser() throws Exception {
        GoogleSignInHelper.INSTANCE.startSignIn(activity);
        // The request code, RESULT_OK and the account name are handed straight to onSignInResult,
        // as an activity result would carry them.
        LoginFlow.onSignInResult(activity, 230, Activity.RESULT_OK, chosenAccount("g@example.com"));
        await(() -> "g@example.com".equals(UserSession.getCurrent().getEmail()));
    }

    @Test
    public void facebookLoginCreatesTheUser() throws Exception {
        // The success callback passes the token and e-mail to loginWithFacebook, and the error
        // callback does nothing. Both return Unit.INSTANCE, since a Kotlin function type called
        // from Java must return it.
        FacebookLoginHelper.INSTANCE.logIn(activity, (token, email) -> {
            LoginFlow.INSTANCE.loginWithFacebook(activity, email, token);
            return Unit.INSTANCE;
        }, message -> Unit.INSTANCE);
        // Delivering the result under LoginManager.REQUEST_CODE completes the login that logIn
        // started.
        FacebookLoginHelper.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, chosenAccount("f@example.com"));
        await(() -> "f@example.com".equals(UserSession.getCurrent().getEmail()));
    }

    @Test
    public void logoutResetsAndOpensMain() throws Exception {
        startTrial();
        // Drops activities started earlier, so the next started activity checked below is the one
        // resetAndOpenMain started.
        shadowOf(activity).clearNextStartedActivities();
        LoginFlow.resetAndOpenMain(activity);
        // There is no await here: the token is already gone when resetAndOpenMain returns.
        assertNull(UserSession.getCurrent().getAuthToken());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
