/*
 * Static handlers for the two menu items every toolbar shares: a opens PreferencesActivity, and b
 * starts a support mail through AppUtil. Both use the calling activity as their context.
 */
package com.melrero.dr.wallet.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melrero.dr.wallet.util.AppUtil;

/**
 * The toolbar menu's shared items.
 */
public final class ToolbarMenuActions {

    /** Settings: opens the advanced settings. */
    public static void a(Activity activity) {
        activity.startActivity(new Intent(activity, PreferencesActivity.class));
    }

    /** Support: writes a support mail. */
    public static void b(Activity activity) {
        AppUtil.sendSupportMail(activity);
    }
}
