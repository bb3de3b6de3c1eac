/*
 * On each alarm broadcast, decides which reminder notification to show, if any, from the current
 * hour and the login state. A user without an auth token gets a sign-up prompt at hour 21.
 * Otherwise, at the user's chosen daily hour a reminder appears if no receipt was created today.
 * At hour 21, with the REMINDER rollout active, notifyIfNoReceipts counts receipts in a background
 * task and notifies only when none match.
 */
package com.melrero.dr.wallet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.db.QueryBuilder;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.FeatureRollout;
import com.melrero.dr.wallet.util.NotificationHelper;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.Calendar;
import java.util.Date;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public static void notifyIfNoReceipts(final Context context) {
        // Counts receipts whose status_id is 4, 3, 1, 7 or 6, off the main thread. onPostExecute
        // shows the notification only when the count came back as exactly 0; a null count shows
        // nothing.
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, Integer>() {
            @Override
            public Integer doInBackground(Object... params) {
                return new QueryBuilder(Receipt.class)
                        .select("count(*)")
                        .whereInInts("status_id", new int[]{4, 3, 1, 7, 6})
                        .scalarInteger("receiptcount");
            }

            @Override
            public void onPostExecute(Integer actionableReceiptCount) {
                if (actionableReceiptCount != null && actionableReceiptCount == 0)
                    NotificationHelper.show(context, "はじめの一枚！", "今日のレシートを撮影しましょう", true, "レシート取りましょう通知");
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String debugInfo = hour + "::" + (UserSession.getCurrent().getAuthToken() == null) + "::" + PrefStore.dailyNotification.get();

        // Branch order matters. A user with no auth token at hour 21 gets only the sign-up prompt.
        // The daily-hour check runs before the rollout check, so when the daily hour is 21, the
        // rollout reminder is never reached.
        if (UserSession.getCurrent().getAuthToken() == null && hour == 21) {
            NotificationHelper.show(context, "Dr.Walletを始めませんか?", "レシートを撮るだけ簡単家計簿！", false, "未登録の人通知");
        } else if (hour == PrefStore.dailyNotification.get()) {
            // Runs on the receiver's own thread, counting receipts whose created_at falls within
            // today's DateRange.
            int todaysReceiptCount = new QueryBuilder(Receipt.class)
                    .select("count(*)")
                    .whereDateRange(new DateRange(new Date()), "created_at")
                    .count("dailynotification");

            if (todaysReceiptCount == 0)
                NotificationHelper.show(context, "今日は家計簿をつけましたか？", "今日の入出金を登録しましょう!", true, "毎日アラート");
        } else if (hour == 21 && FeatureRollout.REMINDER.isApplying()) {
            notifyIfNoReceipts(context);
        }
    }
}
