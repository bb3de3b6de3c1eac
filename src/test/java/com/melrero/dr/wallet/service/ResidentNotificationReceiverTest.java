/*
 * Checks that the resident receiver toggles a single ongoing notification with id 12213232 on the
 * "resident" channel. The first call posts it with this month's spending in the title, which is ¥0
 * on the empty database. A second call finds it already showing and cancels it instead of posting
 * again.
 */
package com.melrero.dr.wallet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationReceiverTest {
    @Test
    public void showsTheResidentNotificationThenCancelsItWhenAlreadyActive() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        new ResidentNotificationReceiver().onReceive(context, new Intent());
        Notification shown = manager.getNotification(12213232);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("resident", shown.getChannelId());
        assertEquals("今月の支出 ¥0", shadowOf(shown).getContentTitle());

        // Same empty intent as before; only the notification already being active makes this call
        // cancel it.
        new ResidentNotificationReceiver().onReceive(context, new Intent());
        assertNull(manager.getNotification(12213232));
    }
}
