/*
 * Creates an Android NotificationChannel from an id, a display name and an importance, passed
 * straight through.
 */
package com.melrero.dr.wallet.util;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
