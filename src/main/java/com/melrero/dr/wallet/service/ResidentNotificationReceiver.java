/*
 * On broadcast, when ResidentNotification reports itself inactive, logs the event to Analytics as
 * both a tag and a log entry and shows the resident notification. When it is already active,
 * cancels the notification with id 12213232 instead.
 */
package com.melrero.dr.wallet.service;

import notification.ResidentNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.NotificationHelper;

public class ResidentNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ResidentNotification.isActive()) {
            String message = "ウィジェット通知 : 表示 : 1日後";
            Analytics.trackTag(message);
            Analytics.trackLog(message);
            NotificationHelper.showResidentNotification(context, "ウィジェット通知 : 起動 : 1日後");
        } else {
            NotificationHelper.cancel(context, 12213232);
        }
    }
}
