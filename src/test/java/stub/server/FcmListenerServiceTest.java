/*
 * Checks the push messaging service against the stub server. With a trial session in place, a new
 * token must be stored locally and uploaded, and an incoming data message must end as a
 * notification. BackendTest supplies await, which waits for a condition to hold.
 */
package stub.server;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.service.FcmListenerService;
import com.melrero.dr.wallet.util.PrefStore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FcmListenerServiceTest extends BackendTest {

    @Test
    public void newTokenIsStoredAndReachesTheServer() throws Exception {
        // A trial login through the API gives the session its auth token, id and trial token, so
        // the service has a user to send the push token for.
        AuthToken user = DrWalletApi.getService().trialLogin();
        UserSession.initializeTrialUser(user.auth_token, user.id, user.trial_token);
        // The manifest hands Firebase's messages to the service.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first service that resolves for the messaging intent in this package must be
        // FcmListenerService.
        assertEquals(FcmListenerService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", PrefStore.fcmRegistrationId.get());
        // The upload is asynchronous, so the test waits until the server's user record lists the
        // token among its pushIds.
        await(() -> State.users.get(user.id).pushIds.contains("fcm-token-1"));
        // A message goes through WorkManager to FcmIntentService, which shows it; a value it doesn't read passes.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "message")
                .addData("notification", "{\"title\":\"お知らせ\",\"body\":\"こんにちは\"}")
                .addData("link", "https://www.expense-app.example/offers/90").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected notification id is the hash of "push#message", which pairs with the message
        // type sent above.
        await(() -> shadowOf(manager).getNotification("push#message".hashCode()) != null);
    }
}
