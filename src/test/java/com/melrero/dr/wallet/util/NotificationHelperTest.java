/*
 * Shows a reminder through NotificationHelper and checks the posted notification: its channel and
 * that channel's name, its title, and the source extra in the intent that it opens.
 */
package com.melrero.dr.wallet.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    @Test
    public void postsAReminderOnItsChannelThatOpensTheAppWithItsLabel() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationHelper.show(context, "今日は家計簿をつけましたか？", "今日の入出金を登録しましょう!", true, "毎日アラート");

        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id is the hashCode of the label passed last to show, so the test can
        // find the notification by that label.
        Notification posted = manager.getNotification("毎日アラート".hashCode());
        assertEquals("reminder", posted.getChannelId());
        assertEquals("リマインダー", ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("reminder").getName());
        assertEquals("今日は家計簿をつけましたか？", shadowOf(posted).getContentTitle());
        // contentIntent is a PendingIntent; the shadow returns the Intent it wraps.
        assertEquals("毎日アラート", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("source"));
    }
}
