/*
 * Builds each notification with a channel id from channel, which first registers the channel on
 * API 26 and later, then posts it through NotificationManager under an int id. Notices and push
 * messages use the label's hash code as their id, so a later notice with the same label replaces
 * the earlier one. The resident notification always uses ResidentNotification.ID. cancel and
 * cancelNotification remove a posted notification by the same id.
 */
package com.melrero.dr.wallet.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.PushNotification;

import notification.ResidentNotification;

/**
 * Posts the app's notifications: notices and reminders, push messages and the resident
 * notification, each on its channel (API 26 and later). A tap opens the app with the given label
 * as its "source".
 */
public class NotificationHelper {
    public static final String CHANNEL_NOTICE = "notice";
    public static final String CHANNEL_REMINDER = "reminder";

    /** A notice; reminders go on their own channel. One notice per label is shown at a time. */
    public static void show(Context context, String title, String text, boolean reminder, String label) {
        String channel = reminder ? CHANNEL_REMINDER : CHANNEL_NOTICE;
        // The same hash code serves as the PendingIntent request code, so each label keeps its own
        // tap intent.
        notify(context, label.hashCode(), new NotificationCompat.Builder(context, channel(context, channel))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(launchIntent(context, label))
                .build());
    }

    /** Shows the notification kept under this id again with fresh figures: the resident notification, when active. */
    public static void show(Context context, int id) {
        // Any other id, or a resident notification that is not active, does nothing here.
        if (id == ResidentNotification.ID && ResidentNotification.isActive()) {
            // This fixed label becomes the tap's source extra.
            showResidentNotification(context, "ウィジェット通知 : 起動 : 同期後");
        }
    }

    /** A push message's notification; a push with no content block shows nothing. */
    public static void showPushNotification(Context context, PushNotification.NotificationContent content, String label) {
        if (content != null) show(context, content.title, content.body, false, label);
    }

    public static void showResidentNotification(Context context, String label) {
        notify(context, ResidentNotification.ID, ResidentNotification.build(context,
                channel(context, ResidentNotification.CHANNEL), launchIntent(context, label)));
    }

    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void cancelNotification(Context context, int id) {
        cancel(context, id);
    }

    private static void notify(Context context, int id, Notification notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /** Creates the channel on API 26 and later (the system keeps the user's changes) and returns its id. */
    public static String channel(Context context, String id) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Any id other than the reminder and notice ids is given the resident channel's name.
            String name = id.equals(CHANNEL_REMINDER) ? "リマインダー" : id.equals(CHANNEL_NOTICE) ? "お知らせ" : "常駐通知";
            // Only the resident channel has low importance, so it posts without sound; the other
            // channels use the default level.
            int importance = id.equals(ResidentNotification.CHANNEL) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(NotificationChannelFactory.createChannel(id, name, importance));
        }
        return id;
    }

    private static PendingIntent launchIntent(Context context, String label) {
        // ACTION_MAIN with CATEGORY_LAUNCHER, limited to this package, resolves to the app's
        // launcher activity, so a tap starts the app as if from the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName()).putExtra("source", label);
        // FLAG_UPDATE_CURRENT puts the latest extras into an existing intent with this request
        // code. FLAG_IMMUTABLE exists only from API 23, so older versions pass 0.
        return PendingIntent.getActivity(context, label.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT < 23 ? 0 : PendingIntent.FLAG_IMMUTABLE));
    }
}
