/*
 * Reports whether the user has silenced the resident notice in system settings. It checks the
 * app-wide switch first and then, where channels exist, the importance of the resident channel.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.melrero.dr.wallet.DrWalletApplication;

/**
 * The user turns the resident notification off in the system settings: the app's notifications,
 * or (API 26 and later) its channel.
 */
public class ResidentNotificationSettings {
    public static boolean isDisabled() {
        Context context = DrWalletApplication.getAppContext();
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return true;
        // Channels exist only from API 26, so below that the app-wide switch decides alone.
        if (Build.VERSION.SDK_INT < 26) return false;
        NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(ResidentNotification.CHANNEL);
        // A channel that has not been created yet counts as enabled; only importance NONE counts
        // as disabled.
        return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }
}
