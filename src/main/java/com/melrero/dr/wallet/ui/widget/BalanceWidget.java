/*
 * Home-screen widget showing the current period's income, expense and net, its year and month, and
 * a category pie chart rendered to a bitmap, plus a report button that opens AnalyzeActivity.
 * Every entry point (any broadcast, onUpdate, onEnabled) rebuilds the whole view through
 * updateWidget. updateWidget loads a fresh BalanceSnapshot and pushes one RemoteViews to every
 * placed instance. Because the base onReceive dispatches update broadcasts to onUpdate, such a
 * broadcast builds the view twice.
 */
package com.melrero.dr.wallet.ui.widget;

import app.receipt.CategoryBalanceSummary;
import app.receipt.InOutSummary;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;
import com.melrero.dr.wallet.ui.view.PieChart;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.WidgetHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Random;

public class BalanceWidget extends AppWidgetProvider {

    // ブロードキャストを受診した時の処理
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        updateWidget(context);
    }

    // ウィジットの表示及び更新時の処理
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Analytics.trackTagWithValue("ウィジェット", "収支");

        updateWidget(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        updateWidget(context);
    }

    /**
     * Loads its data in the constructor, so each new instance queries current totals and category
     * balances.
     */
    public static class BalanceSnapshot implements Serializable {
        public InOutSummary totals;
        public CategoryBalanceSummary categorizedBalances;

        public BalanceSnapshot () {
            // Each field calls createDefaultRange separately rather than sharing one range.
            totals = InOutSummary.summarize(CalendarUtils.createDefaultRange());
            categorizedBalances = CategoryBalanceSummary.loadForPeriod(CalendarUtils.createDefaultRange(), true);
        }
    }

    public static void updateWidget(Context context) {
        BalanceSnapshot snapshot = new BalanceSnapshot();

        RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.wdg_balance);
        rviews.setTextViewText(R.id.income, StringUtil.formatYen(snapshot.totals.income));
        rviews.setTextViewText(R.id.expense, StringUtil.formatYen(snapshot.totals.expense));
        rviews.setTextViewText(R.id.net, StringUtil.formatYen(snapshot.totals.net()));
        // The shown year and month come from the current time, not from the snapshot's range.
        rviews.setTextViewText(R.id.textDate, CalendarUtils.periodYearOf(Calendar.getInstance()) + "年 " + (CalendarUtils.periodMonth(Calendar.getInstance())+1) + "月");
        // A net of exactly 0 takes the negative color.
        rviews.setTextColor(R.id.net, context.getResources().getColor(snapshot.totals.net() > 0 ? R.color.positive_light1 : R.color.negative_light1));

        // The chart is never attached to a window. Data is set and refreshed first, then it is
        // measured and laid out by hand at 120 dp square, so that the drawing cache holds a drawn
        // bitmap.
        PieChart pieChart = new PieChart(context, null);
        int size = AnimationUtil.dpToPx(120).intValue();
        pieChart.setCategorizedBalances(snapshot.categorizedBalances);
        pieChart.refresh();
        pieChart.measure(size, size);
        pieChart.layout(0, 0, size, size);
        pieChart.setDrawingCacheEnabled(true);
        rviews.setImageViewBitmap(R.id.pie, pieChart.getDrawingCache());

        ComponentName thisWidget = new ComponentName(context, BalanceWidget.class);

        // レポートボタンの設定
        rviews.setOnClickPendingIntent(R.id.btnReport,
                PendingIntent.getActivity(context, new Random().nextInt()
                , WidgetHelper.createWidgetIntent(context, AnalyzeActivity.class, "BalanceWidget")
                , Build.VERSION.SDK_INT < 23 ? 0 : PendingIntent.FLAG_IMMUTABLE));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = manager.getAppWidgetIds(thisWidget);
        // The same RemoteViews goes to every instance, so all instances show identical figures.
        for (int widgetId : widgetIds) manager.updateAppWidget(widgetId, rviews);
    }
}
