/*
 * Wraps a single FirebaseAnalytics instance held in a static field; every method funnels into log,
 * which sends an event name with an optional Bundle of parameters. Firebase's predefined names are
 * used for login, content selection and tutorial completion, and plain strings for the rest,
 * several of them the same names AppsFlyerTracker sends.
 */
package com.melrero.dr.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Pair;

/**
 * Events sent to Firebase Analytics. init must run first (DrWalletApplication.onCreate).
 */
public class AnalyticsLogger {
    /**
     * Null until init, so any call before it ends in a NullPointerException.
     */
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void log(String event, Bundle params) {
        // A null Bundle sends the event with no parameters, as the fixed events below do.
        analytics.logEvent(event, params);
    }

    /**
     * One parameter per event: the pair's first value is the key, the second the string value.
     */
    private static Bundle bundleOf(Pair<String, String> param) {
        Bundle bundle = new Bundle();
        bundle.putString(param.getFirst(), param.getSecond());
        return bundle;
    }

    public static void setCurrentScreen(Activity activity, String screenName) {
        // The null leaves the screen class to Firebase's default.
        analytics.setCurrentScreen(activity, screenName, null);
    }

    public static void logLogin(Pair<String, String> param) {
        log(FirebaseAnalytics.Event.LOGIN, bundleOf(param));
    }

    public static void logSelectContent(Pair<String, String> param) {
        log(FirebaseAnalytics.Event.SELECT_CONTENT, bundleOf(param));
    }

    public static void logInstallReferrer(Bundle params) {
        // The referrer parameters go out exactly as given.
        log("install_referrer", params);
    }

    public static void logPurchaseMonthlyPremium(Bundle screenFrom) {
        // screenFrom is passed on unchanged as the event's parameters.
        log("purchase_monthly_premium", screenFrom);
    }

    public static void logPurchaseAddReceipt10() {
        log("purchase_add_receipt_10", null);
    }

    public static void logPurchaseAddReceipt50() {
        log("purchase_add_receipt_50", null);
    }

    public static void logTakePhotos() {
        log("take_photos", null);
    }

    public static void logAddAutoBudget() {
        log("add_auto_budget", null);
    }

    public static void logAddManualBudget() {
        log("add_manual_budget", null);
    }

    public static void logAddCategory() {
        log("add_category", null);
    }

    public static void logAnalysisCategoryView() {
        log("analysis_category_view", null);
    }

    public static void logCalendarViewItem() {
        log("calendar_view_item", null);
    }

    public static void logReviewToPlayStore() {
        log("review_to_play_store", null);
    }

    public static void logTutorialComplete() {
        log(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

    public static void logTutorialCamera() {
        log("tutorial_camera", null);
    }

    public static void logTutorialManualInput() {
        log("tutorial_manual_input", null);
    }

    public static void logTutorialNotification() {
        log("tutorial_notification", null);
    }

    public static void logTutorialMonthStartDate() {
        log("tutorial_month_start_date", null);
    }

    public static void logTutorialAggregation() {
        log("tutorial_aggregation", null);
    }

    public static void logTutorialNfc() {
        log("tutorial_nfc", null);
    }
}
