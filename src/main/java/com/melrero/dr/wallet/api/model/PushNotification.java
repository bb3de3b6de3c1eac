/*
 * Incoming push payload: a type string plus a notification holding a title and a body.
 */
package com.melrero.dr.wallet.api.model;

public class PushNotification {
    public String type;
    public NotificationContent notification;

    public static class NotificationContent {
        public String title;
        public String body;
    }
}
