/*
 * Gives a trial user two won offers, only one of which (101) was offered on this device. Starts
 * MainActivity and checks that it opens 101's won page in WebViewActivity once, and that a pause
 * and resume opens nothing more.
 */
package stub.server;

import android.content.Intent;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.WebViewActivity;
import com.melrero.dr.wallet.util.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferWonTest extends BackendTest {

    @Test
    public void aWonOfferTheUserTookPartInShowsItsCelebrationPageOnce() throws Exception {
        AuthToken user = DrWalletApi.getService().trialLogin();
        UserSession.initializeTrialUser(user.auth_token, user.id, user.trial_token);
        // offerStatus is server-side state; 102 is won too but is never marked as offered locally,
        // so it must not open a page.
        State.users.get(user.id).offerStatus.put(101, "won");
        State.users.get(user.id).offerStatus.put(102, "won");
        PrefStore.offerOffered.put("101", true);
        // A returning user: the first start's tutorial is behind.
        PrefStore.tutorial.put(MainActivity.TUTORIAL_SHOWN, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The page opens only after the server answers, so the test waits until some activity
        // start is queued.
        await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.expense-app.example/offers/101/won", page.getStringExtra("url"));
        // Offer 102 was never seen while running, and 101's page was shown: nothing opens again.
        main.pause().resume();
        // There is no event to wait for when nothing should open, so the test idles the main
        // looper 50 times, 10 ms apart, about half a second, before it checks.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
