/*
 * Builds one broadcast PendingIntent per receiver class, with request code 0 and no extras, so
 * every alarm for the same receiver matches and replaces the last.
 */
package com.melrero.dr.wallet.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melrero.dr.wallet.service.AlarmBroadcastReceiver;

import java.util.Calendar;

/**
 * Sets alarms that send a broadcast to one of the app's receivers. Setting it again replaces the
 * receiver's earlier alarm.
 */
public class AlarmScheduler {
    public static void setAlarm(Context context, Class<?> receiver, Calendar at) {
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), broadcast(context, receiver));
    }

    /** AlarmBroadcastReceiver compares only the hour, so it runs once at the start of every hour. */
    public static void scheduleHourly(Context context) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Next full hour: at 14:37 the minutes and seconds are cleared to 14:00 and one hour
        // added, giving 15:00.
        next.add(Calendar.HOUR_OF_DAY, 1);
        // Inexact, so the system may shift deliveries; it shares the PendingIntent of setAlarm for
        // AlarmBroadcastReceiver, so either call replaces the other.
        alarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                AlarmManager.INTERVAL_HOUR, broadcast(context, AlarmBroadcastReceiver.class));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent broadcast(Context context, Class<?> receiver) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT < 23 ? 0 : PendingIntent.FLAG_IMMUTABLE));
    }
}
