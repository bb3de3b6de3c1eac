/*
 * Home-screen widget with three launch shortcuts: the logo opens MainActivity, the add button
 * opens InputActivity and the camera button opens CameraActivity. onUpdate builds a separate
 * RemoteViews for each placed instance and attaches all three pending intents before pushing it.
 */
package com.melrero.dr.wallet.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.CameraActivity;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.WidgetHelper;

public class ShortcutWidget extends AppWidgetProvider {

    // ウィジットが配置された時の処理
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    // ウィジットの表示及び更新時の処理
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Records one analytics event per update call, whatever the number of instances.
        Analytics.trackTagWithValue("ウィジェット", "ショートカット");

        for (int appWidgetId : appWidgetIds) {
            // レイアウト
            RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.wdg_shortcut);
            // オープン（デフォルトアクション）
            rviews.setOnClickPendingIntent(R.id.iconLogo, PendingIntent.getActivity(context, appWidgetId,
                    WidgetHelper.createIntentFromProvider(context, MainActivity.class, this), Build.VERSION.SDK_INT < 23 ? 0 : PendingIntent.FLAG_IMMUTABLE));

            rviews.setOnClickPendingIntent(R.id.btnAdd, PendingIntent.getActivity(context, appWidgetId,
                    WidgetHelper.createIntentFromProvider(context, InputActivity.class, this), Build.VERSION.SDK_INT < 23 ? 0 : PendingIntent.FLAG_IMMUTABLE));

            rviews.setOnClickPendingIntent(R.id.btnCamera, PendingIntent.getActivity(context, appWidgetId,
                    WidgetHelper.createIntentFromProvider(context, CameraActivity.class, this), Build.VERSION.SDK_INT < 23 ? 0 : PendingIntent.FLAG_IMMUTABLE));

            // Each instance receives its own RemoteViews built in this pass.
            appWidgetManager.updateAppWidget(appWidgetId, rviews);
        }
    }
}
