package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.LoginPromptDialog;
import app.dialog.ManualLoginDialog;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginDialogsTest {

    @After
    public void stopServer() throws Exception {
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    private static void register(String email) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_input)).setText(email);
        ((EditText) dialog.findViewById(R.id.password_input)).setText("password1");
        dialog.findViewById(R.id.register_button).performClick();
        SettingsTestSupport.settle();
    }

    @Test
    public void theTrialStartsFromThePromptAndTheManualDialogRegistersIt() throws Exception {
        StartApp.startServer();
        RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No session yet: the welcome prompt is up; "start" begins a trial on the stand-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.primary_button).performClick();
        SettingsTestSupport.settle();
        assertTrue(UserSession.getCurrent().isTrial());
        int id = SettingsTestSupport.userId();

        // The prompt a signed-in trial user sees leads through "details" to the e-mail dialog.
        LoginPromptDialog.factory.create(true).show(activity.getSupportFragmentManager(), "prompt");
        SettingsTestSupport.settle();
        TextView details = ShadowDialog.getLatestDialog().findViewById(R.id.details_button);
        assertEquals("メールアドレスで登録", details.getText().toString());
        details.performClick();
        SettingsTestSupport.settle();
        register("not-an-address");
        assertNull(SettingsTestSupport.standInRecord(id, "email"));
        register("user@mail.example");
        assertEquals("user@mail.example", SettingsTestSupport.standInRecord(id, "email"));
        // Sent: the e-mail dialog closes.
        for (Fragment open : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(open instanceof ManualLoginDialog);
        }
    }

    /** A new install: the stand-in, the application and the main screen with its welcome prompt. */
    private static MainActivity openAsANewUser() throws Exception {
        TestApp.reset();
        StartApp.startServer();
        RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The account chooser the sign-in opened answers with the account `name`, or is cancelled (null). */
    private static void choose(MainActivity activity, String name) throws Exception {
        ShadowActivity.IntentForResult chooser;
        do {
            chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        } while (chooser.requestCode < 0);
        Shadows.shadowOf(activity).receiveResult(chooser.intent, name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        SettingsTestSupport.settle();
    }

    @Test
    public void facebookLoginFromTheWelcomePromptEndsLoggedIn() throws Exception {
        MainActivity activity = openAsANewUser();
        ShadowDialog.getLatestDialog().findViewById(R.id.oauth_button).performClick();
        choose(activity, "fb.user");
        assertNotNull(UserSession.getCurrent().getAuthToken());
        assertEquals("fb.user", SettingsTestSupport.standInRecord(SettingsTestSupport.userId(), "facebookId"));
    }

    /** The prompt's details button, then the e-mail dialog's Google button. */
    private static void googleFromTheEmailDialog() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.details_button).performClick();
        SettingsTestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.google_button).performClick();
    }

    @Test
    public void googleSignInFromTheEmailDialogEndsLoggedInUnlessTheChooserIsCancelled() throws Exception {
        MainActivity activity = openAsANewUser();
        googleFromTheEmailDialog();
        choose(activity, null);
        // Cancelled: still logged out, told so, and the prompt is offered again.
        assertNull(UserSession.getCurrent().getAuthToken());
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        googleFromTheEmailDialog();
        choose(activity, "g.user@mail.example");
        assertEquals("g.user@mail.example", SettingsTestSupport.standInRecord(SettingsTestSupport.userId(), "googleEmail"));
    }
}
