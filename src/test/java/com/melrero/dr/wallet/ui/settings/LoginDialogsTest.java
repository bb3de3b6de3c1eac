/*
 * Exercises the sign-up and sign-in dialogs of a fresh install against a local stub server under
 * Robolectric. Each test begins with openAsANewUser, which resets the app and starts the server
 * before the lazily created application exists, then taps dialog buttons and calls
 * SettingsTestSupport.settle after each step so queued work finishes first. Outcomes are read from
 * the current UserSession and from the server-side record for the user id. Account choosers are
 * answered through choose, and after every test pending backend calls are awaited before the
 * server stops.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.fragment.MainFragment;
import com.melrero.dr.wallet.ui.fragment.PreferencesOverviewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.ui.PreferenceAdapter;
import app.dialog.LoginPromptDialog;
import app.dialog.ManualLoginDialog;
import stub.server.StubServer;

/**
 * With lazy loading the application object is created only on first access, which openAsANewUser
 * holds back until after its reset and server start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginDialogsTest {

    /**
     * Backend calls are awaited before the server stops, so a request still in flight does not
     * fail against a stopped server.
     */
    @After
    public void stopServer() throws Exception {
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    /**
     * Fills the latest dialog, which must be the e-mail dialog, and presses register; settling
     * afterwards lets a following check see the server's answer.
     */
    private static void register(String email, String password) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_input)).setText(email);
        ((EditText) dialog.findViewById(R.id.password_input)).setText(password);
        dialog.findViewById(R.id.register_button).performClick();
        SettingsTestSupport.settle();
    }

    @Test
    public void theTrialStartsFromThePromptAndEndsOnceItsCardRegistersIt() throws Exception {
        MainActivity activity = openAsANewUser();
        // No session yet: the welcome prompt is up; "start" begins a trial on the stand-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.primary_button).performClick();
        SettingsTestSupport.settle();
        // The trial's id is kept to look up its server record after registration.
        int id = SettingsTestSupport.userId();

        // Unregistered, a new launch is still a trial: its home card leads through "details" to the e-mail dialog.
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        // The controller is kept so that recreate can simulate a configuration change on the same
        // activity.
        activity = launch.get();
        SettingsTestSupport.settle();
        // The session stays a trial across the new launch because nothing has been registered yet.
        assertTrue(UserSession.getCurrent().isTrial());
        activity.findViewById(R.id.registration_card).performClick();
        SettingsTestSupport.settle();
        // Turned, the prompt and then the e-mail dialog come back as they were.
        activity = launch.recreate().get();
        SettingsTestSupport.settle();
        // After recreation the latest dialog is fetched again, since the restored prompt is a new
        // dialog instance.
        TextView details = ShadowDialog.getLatestDialog().findViewById(R.id.details_button);
        assertEquals("メールアドレスで登録", details.getText().toString());
        details.performClick();
        SettingsTestSupport.settle();
        activity = launch.recreate().get();
        SettingsTestSupport.settle();
        // The restored e-mail dialog must still show its close button.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.close_button).getVisibility());
        // The first two attempts, a malformed address and a five-character password, are rejected:
        // the server record still has no e-mail. Only the third attempt stores it.
        register("not-an-address", "password1");
        register("ken@example.jp", "passw");
        assertNull(SettingsTestSupport.standInRecord(id, "email"));
        register("ken@example.jp", "password1");
        assertEquals("ken@example.jp", SettingsTestSupport.standInRecord(id, "email"));
        // Sent: the e-mail dialog closes and the app starts over, no longer a trial.
        for (Fragment open : activity.getSupportFragmentManager().getFragments()) {
            // No e-mail dialog fragment may remain once registration succeeded.
            assertFalse(open instanceof ManualLoginDialog);
        }
        // The restart is followed by building a MainActivity from the intent the old one started,
        // with whatever extras it carries.
        activity = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        SettingsTestSupport.settle();
        assertFalse(UserSession.getCurrent().isTrial());
        // findViewById returning null shows the registration card is no longer on the home screen.
        assertNull(activity.findViewById(R.id.registration_card));
        // A pull to refresh brings the account's e-mail, which the settings' logout row names from then on.
        MainFragment.syncData();
        // Waits until the session holds the e-mail, then for any remaining calls, so the activity
        // built next reads settled data.
        BackendTest.await(() -> "ken@example.jp".equals(UserSession.getCurrent().getEmail()));
        BackendTest.awaitIdle();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 4 is the settings page; createPage builds that page's fragment so its adapter can be
        // reached.
        activity.switchTab(4);
        SettingsTestSupport.settle();
        PreferenceAdapter settings = (PreferenceAdapter) ((PreferencesOverviewFragment) activity.pagerAdapter.createPage(4, activity.viewPager))
                .getBinding().recyclerView.getAdapter();
        // The logout row is the second-to-last preference, and its title joins the account's
        // e-mail to the fixed text.
        assertEquals("ken@example.jpからログアウトする", settings.preferences.get(settings.preferences.size() - 2).getTitle());
    }

    /** A new install: the stand-in, the application and the main screen with its welcome prompt. */
    private static MainActivity openAsANewUser() throws Exception {
        // Order matters: the reset and server start happen before getApplication creates the
        // application under lazy loading.
        TestApp.reset();
        StartApp.startServer();
        RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The account chooser the sign-in opened answers with the account `name`, or is cancelled (null). */
    private static void choose(MainActivity activity, String name) throws Exception {
        // Entries started without a result come back with a negative request code and are skipped;
        // the loop stops at the first activity started for a result.
        ShadowActivity.IntentForResult chooser;
        do {
            chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        } while (chooser.requestCode < 0);
        // A null name answers RESULT_CANCELED, any other name RESULT_OK; the account-name extra is
        // set either way.
        Shadows.shadowOf(activity).receiveResult(chooser.intent, name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        SettingsTestSupport.settle();
    }

    @Test
    public void facebookLoginFromTheWelcomePromptEndsLoggedIn() throws Exception {
        MainActivity activity = openAsANewUser();
        // The prompt's oauth_button opens the chooser that choose answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.oauth_button).performClick();
        choose(activity, "fb.user");
        assertNotNull(UserSession.getCurrent().getAuthToken());
        // The chosen name is stored in the record's facebookId field.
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
        // Back on the e-mail dialog brings the prompt back, once.
        ShadowDialog.getLatestDialog().findViewById(R.id.details_button).performClick();
        SettingsTestSupport.settle();
        Dialog email = ShadowDialog.getLatestDialog();
        // A full press, key down then key up, is dispatched because a dialog acts on back only
        // when the up follows a tracked down.
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SettingsTestSupport.settle();
        // Counting LoginPromptDialog fragments checks that back restored exactly one prompt, not a
        // second copy.
        int prompts = 0;
        for (Fragment open : activity.getSupportFragmentManager().getFragments()) {
            if (open instanceof LoginPromptDialog) prompts++;
        }
        assertEquals(1, prompts);
        googleFromTheEmailDialog();
        // The chooser is cancelled first, then answered for real, to check that sign-in still
        // works after a cancellation.
        choose(activity, null);
        // Cancelled: still logged out, told so, and the prompt is offered again.
        assertNull(UserSession.getCurrent().getAuthToken());
        // The failure toast is compared with the login_failed string resource.
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        googleFromTheEmailDialog();
        choose(activity, "g.user@mail.example");
        // The chosen account name ends up in the record's googleEmail field.
        assertEquals("g.user@mail.example", SettingsTestSupport.standInRecord(SettingsTestSupport.userId(), "googleEmail"));
    }
}
