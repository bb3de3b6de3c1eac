/*
 * Sends analytics events to the wallet API: an advertising id with its limit-ad-tracking flag, log
 * events with an optional extra string, and tags with an optional category, each wrapped in a
 * request model and posted through DrWalletApi.getService() with a LoggingCallback.
 * fetchAdIdAndLog reads the device advertising id on an AsyncTask worker thread, then back on the
 * main thread schedules trackLogWithExtra after waitMs, passing the id as the extra. sessionId is
 * a public static value shared app-wide.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.AdvertisingPermission;
import com.melrero.dr.wallet.api.model.DeviceInfo;
import com.melrero.dr.wallet.api.model.Tag;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import retrofit.client.Response;

public class Analytics {

    /**
     * Posts the id and flag together as one AdvertisingPermission, with the callback labelled
     * "postadid".
     */
    static public void trackAdId(String advertisingId, Boolean isLat) {
        new StringBuilder()
                .append("EasyTracker#")
                .append("adId:")
                .append(advertisingId)
                .append("::")
                .append(isLat);

        AdvertisingPermission adId = new AdvertisingPermission(advertisingId, isLat);
        DrWalletApi.getService().postAdId(adId, new DrWalletApi.LoggingCallback("postadid") {
            @Override
            public void success(DrWalletApi.SimpleResponse simpleResponse, Response response) {
                super.success(simpleResponse, response);
            }
        });

    }

    static public void trackLog(String event) {
        // The extra is null, so the posted DeviceInfo carries only the event name.
        trackLogWithExtra(event, null);
    }

    static public void trackLogWithExtra(String event, String extra) {
        new StringBuilder()
                .append("EasyTracker#")
                .append("log:")
                .append(event)
                .append(":")
                .append(extra);
        DeviceInfo info = new DeviceInfo(event, extra);
        // The callback label is the event name itself, not a fixed tag as in the other post
        // methods.
        DrWalletApi.getService().postLog(info, new DrWalletApi.LoggingCallback(event));
    }


    static public void trackAdIdFromContext(final String event, final Context context) {
        // A zero delay still goes through the Handler, so the log is posted on a later main-looper
        // pass, not inline.
        final int waitMs = 0;
        fetchAdIdAndLog(event, context, waitMs);
    }

    static public void fetchAdIdAndLog(final String event, final Context context, final int waitMs) {
        // A null or empty event does nothing: no background task is started and nothing is posted.
        if (event == null || event.length() == 0) {
        } else {
            TaskExecutor.executeSafely(new AsyncTask<Object, Object, String>() {
                @Override
                public String doInBackground(Object... params) {
                    // Any exception while reading the id becomes null, which onPostExecute treats
                    // as "no id" and logs nothing.
                    try {
                        // advertisingIdを取得
                        return AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public void onPostExecute(String advertisingId) {
                    // The event is logged only when an id was obtained, and the id is sent as the
                    // extra.
                    if (advertisingId != null) {
                        // onPostExecute runs on the main thread, so this Handler is bound to the
                        // main looper and the log runs there after waitMs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                trackLogWithExtra(event, advertisingId);
                            }
                        }, waitMs);
                    }
                }
            }
            );
        }
    }

    /**
     * Starts at 0 and is replaced by setSessionId.
     */
    static public Integer sessionId = 0;

    static public void setSessionId(Integer sid) {
        sessionId = sid;
    }

    // タグ送信
    static public void trackTag(String tagName) {
        // The tag is sent with no category.
        trackTagWithValue(null, tagName);
    }

    // タグ送信
    static public void trackTagWithValue(String category, String tagName) {
        new StringBuilder()
                .append("EasyTracker#")
                .append("tag:")
                .append(category)
                .append("::")
                .append(tagName);
        // trackTag reaches here with a null category, so Tag may hold a null category.
        Tag tagRequest = new Tag(category, tagName);
        DrWalletApi.getService().postTag(tagRequest, new DrWalletApi.LoggingCallback("posttag") {
            @Override
            public void success(DrWalletApi.SimpleResponse simpleResponse, Response response) {
                super.success(simpleResponse, response);
            }
        });
    }
}
