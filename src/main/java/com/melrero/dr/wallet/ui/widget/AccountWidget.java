/*
 * Home-screen widget that lists accounts through a remote adapter backed by
 * AccountWidgetListService. Tapping a row opens AccountDetailActivity through a pending-intent
 * template, and a detail button opens MainActivity. Every broadcast this provider receives, after
 * the base handling, also makes every placed instance reload its list data.
 */
package com.melrero.dr.wallet.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.service.AccountWidgetListService;
import com.melrero.dr.wallet.ui.activity.AccountDetailActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.WidgetHelper;

import java.util.Random;

public class AccountWidget extends AppWidgetProvider {

    /**
     * Notifies the listView of all placed instances at once, so each remote list reloads its data.
     */
    public static void refreshList(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int thisWidgetId[] = awm.getAppWidgetIds(new ComponentName(context, AccountWidget.class));
        awm.notifyAppWidgetViewDataChanged(thisWidgetId, R.id.listView);
    }

    // ウィジットが配置された時の処理
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    // ブロードキャストを受診した時の処理
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every intent, including update broadcasts, so the list is reloaded after each
        // onUpdate.
        super.onReceive(context, intent);
        refreshList(context);
    }

    // ウィジットの表示及び更新時の処理
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Analytics.trackTagWithValue("ウィジェット", "口座残高");

        for (int i = 0; i < appWidgetIds.length; i++) {
            // List operation
            Intent intent = new Intent(context, AccountWidgetListService.class);
            RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.wdg_account);
            rviews.setRemoteAdapter(appWidgetIds[i], R.id.listView, intent);

            // List行の処理
            Intent intentOnClick;
            intentOnClick = WidgetHelper.createIntentFromProvider(context, AccountDetailActivity.class, this);
            // The template uses one shared request code with FLAG_UPDATE_CURRENT. From API 31 it
            // is made mutable, because each row's fill-in intent has to be merged into it.
            rviews.setPendingIntentTemplate(R.id.listView, PendingIntent.getActivity(context, 0, intentOnClick, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT < 31 ? 0 : PendingIntent.FLAG_MUTABLE)));
            // The views are pushed once after the list settings and again after the detail button
            // is added.
            appWidgetManager.updateAppWidget(appWidgetIds[i], rviews);

            // 「詳細」ボタンの設定
            intentOnClick = WidgetHelper.createIntentFromProvider(context, MainActivity.class, this);
            // MainActivity receives the extra default_index with the value 3.
            intentOnClick.putExtra("default_index", 3);
            // A random request code keeps this pending intent from matching an earlier one.
            // FLAG_IMMUTABLE is set only from API 23, where the flag exists.
            rviews.setOnClickPendingIntent(R.id.btnDetail, PendingIntent.getActivity(context, new Random().nextInt(), intentOnClick, Build.VERSION.SDK_INT < 23 ? 0 : PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetIds[i], rviews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
