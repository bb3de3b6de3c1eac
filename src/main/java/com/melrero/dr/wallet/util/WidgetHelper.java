/*
 * Builds launch intents for home-screen widgets, tagging them as widget launches with a source
 * label, and asks both widget providers to refresh by broadcasting to them from a background task.
 */
package com.melrero.dr.wallet.util;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melrero.dr.wallet.ui.widget.AccountWidget;
import com.melrero.dr.wallet.ui.widget.BalanceWidget;

public class WidgetHelper {
    public static Intent createIntentFromProvider(Context context, Class openClass, AppWidgetProvider provider) {
        // The label uses the provider's simple class name, so a BalanceWidget instance gives
        // "ウィジェット:BalanceWidget".
        return createWidgetIntent(context, openClass, provider.getClass().getSimpleName());
    }

    public static Intent createWidgetIntent(Context context, Class openClass, String widgetName) {
        Intent intent = new Intent(context, openClass);
        intent.putExtra("launch_from_widget", true);
        intent.putExtra("source", "ウィジェット:" + widgetName);
        return intent;
    }
    /**
     * ウィジェットに再描画を要求する
     *
     * @param context コンテキスト
     */
    public static void refreshWidgets(Context context) {
        // Sends two explicit broadcasts with no action, one per widget class, from a worker
        // thread.
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                context.sendBroadcast(new Intent(context, BalanceWidget.class));
                context.sendBroadcast(new Intent(context, AccountWidget.class));
                return null;
            }
        }
        );
    }
}
