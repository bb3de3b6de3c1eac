package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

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
        ShadowDialog.getLatestDialog().findViewById(R.id.details_button).performClick();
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
}
