/*
 * Routes in-app events through the AppsFlyerLib singleton: init starts the SDK, setCustomerUser
 * tags later events with the user's ID and email, and every track method sends a named event with
 * an empty value map. The event names mirror AnalyticsLogger's custom names.
 */
package com.melrero.dr.wallet.util;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;

/**
 * In-app events sent to AppsFlyer. init starts the SDK (DrWalletApplication.onCreate).
 */
public class AppsFlyerTracker {

    public static void init(Application application) {
        AppsFlyerLib.getInstance().start(application);
    }

    public static void setCustomerUser(String userId, String email, Application application) {
        // Both values are set on the shared SDK instance and so apply to every event logged after
        // this call.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        AppsFlyerLib.getInstance().setUserEmails(email);
    }

    public static void track(Context context, String event) {
        // Events carry no values such as revenue; only the name is sent.
        AppsFlyerLib.getInstance().logEvent(context, event, new HashMap<String, Object>());
    }

    public static void trackTakePhotos(Context context) {
        track(context, "take_photos");
    }

    public static void trackAddManualBudget(Context context) {
        track(context, "add_manual_budget");
    }

    public static void trackReviewToPlayStore(Context context) {
        track(context, "review_to_play_store");
    }

    public static void trackPurchaseAddReceipt10(Context context) {
        track(context, "purchase_add_receipt_10");
    }

    public static void trackPurchaseAddReceipt50(Context context) {
        track(context, "purchase_add_receipt_50");
    }

    public static void trackPurchaseMonthlyPremium(Context context) {
        track(context, "purchase_monthly_premium");
    }

    public static void trackTutorialComplete(Context context) {
        // Uses AppsFlyer's predefined tutorial event name instead of the tutorial_ prefix the
        // other tutorial steps use.
        track(context, "af_tutorial_completion");
    }

    public static void trackTutorialCamera(Context context) {
        track(context, "tutorial_camera");
    }

    public static void trackTutorialManualInput(Context context) {
        track(context, "tutorial_manual_input");
    }

    public static void trackTutorialNotification(Context context) {
        track(context, "tutorial_notification");
    }

    public static void trackTutorialMonthStartDate(Context context) {
        track(context, "tutorial_month_start_date");
    }

    public static void trackTutorialAggregation(Context context) {
        track(context, "tutorial_aggregation");
    }

    public static void trackTutorialNfc(Context context) {
        track(context, "tutorial_nfc");
    }
}
