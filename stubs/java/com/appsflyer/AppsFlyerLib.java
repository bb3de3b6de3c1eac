package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the AppsFlyer SDK (not served): it keeps what it is given (the start, the customer
 * user id and e-mails, and each logged event with its values) and sends nothing.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public boolean started;
    public String customerUserId;
    public List<String> userEmails = new ArrayList<>();
    public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void start(Context context) {
        started = true;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setUserEmails(String... emails) {
        userEmails = Arrays.asList(emails);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new java.util.AbstractMap.SimpleEntry<>(eventName, eventValues));
    }
}
