/*
 * Builds the ongoing status-bar notice from the income, expense and net totals of the default date
 * range, and checks whether a notice with its fixed ID is showing. build reads the totals at call
 * time, so the text is only as fresh as its last build. Callers supply the channel and the intent
 * that is opened on tap.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import app.receipt.InOutSummary;

import com.melrero.dr.wallet.DrWalletApplication;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.StringUtil;

/**
 * The resident ("widget") notification: an ongoing notice of this period's income and expense.
 */
public class ResidentNotification {
    /**
     * A fixed notification ID; isActive matches active notifications by this ID alone.
     */
    public static final int ID = 12213232;
    public static final String CHANNEL = "resident";

    public static Notification build(Context context, String channel, PendingIntent contentIntent) {
        // The totals are computed synchronously for the default range each time build runs.
        InOutSummary totals = InOutSummary.summarize(CalendarUtils.createDefaultRange());
        // setOngoing keeps the user from swiping the notice away, and low priority keeps it quiet.
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("今月の支出 " + StringUtil.formatYen(totals.expense))
                .setContentText("収入 " + StringUtil.formatYen(totals.income) + " ・ 収支 " + StringUtil.formatYen(totals.net()))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(contentIntent)
                .build();
    }

    /** True while the resident notification is in the status bar (always false before API 23, which can't tell). */
    public static boolean isActive() {
        if (Build.VERSION.SDK_INT < 23) return false;
        NotificationManager manager = (NotificationManager) DrWalletApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's notifications, so an ID match needs no
        // package check.
        for (StatusBarNotification active : manager.getActiveNotifications()) {
            if (active.getId() == ID) return true;
        }
        return false;
    }
}
