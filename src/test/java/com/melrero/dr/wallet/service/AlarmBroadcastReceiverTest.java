package com.melrero.dr.wallet.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melrero.dr.wallet.util.PrefStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the local hour is now `hour`. */
    private void fireAt(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        new AlarmBroadcastReceiver().onReceive(context, new Intent());
    }

    @Test
    public void remindsAtItsHours() {
        fireAt(21);
        assertEquals("Dr.Walletを始めませんか?", shadowOf(manager.getNotification("未登録の人通知".hashCode())).getContentTitle());

        fireAt(PrefStore.dailyNotification.get());
        assertEquals("今日は家計簿をつけましたか？", shadowOf(manager.getNotification("毎日アラート".hashCode())).getContentTitle());

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fireAt(10);
        assertEquals(0, manager.size());
    }
}
