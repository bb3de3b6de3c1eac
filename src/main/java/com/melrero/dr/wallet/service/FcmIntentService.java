/*
 * Handles one push payload as a WorkManager job. startWork reads the JSON string from the input
 * data and decodes it into a PushNotification. By its type, it shows a notification, posts a
 * SyncEvent on the EventBus, schedules a connectivity-driven sync on the main thread, or a mix of
 * these. Input that does not start with "{" becomes a plain notification title, followed by a
 * SyncEvent. The returned future is set to success before any of this runs.
 */
package com.melrero.dr.wallet.service;

import com.google.common.util.concurrent.ListenableFuture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.PushNotification;
import com.melrero.dr.wallet.util.NotificationHelper;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import events.SyncEvent;

/**
 * Worker that handles one FCM payload; data holds the message map as a JSON object.
 */
public class FcmIntentService extends ListenableWorker {
    /**
     * FcmListenerService writes the JSON payload under this input-data key.
     */
    public static String DATA_KEY = "data";
    public WorkerParameters workerParameters;

    public FcmIntentService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        workerParameters = workerParams;
    }

    public final void postSyncEvent() {
        EventBus.getDefault().post(new SyncEvent());
    }

    public final void runSyncDelayed() {
        // A zero-delay post to the main looper, so SyncManager.listenForConnectivity runs on the
        // main thread after messages already queued there, not on the worker thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SyncManager.listenForConnectivity();
            }
        }, 0);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        SettableFuture<ListenableWorker.Result> done = SettableFuture.create();
        done.set(ListenableWorker.Result.success());
        String data = workerParameters.getInputData().getString(DATA_KEY);
        // An empty payload ends the job with the success that is already set.
        if (data.isEmpty()) return done;
        if (data.startsWith("{")) {
            PushNotification notification = new Gson().fromJson(data, PushNotification.class);

            // Types not listed fall to default and do nothing. sync_if_active only posts an event,
            // so it has an effect only while EventBus subscribers are registered.
            switch (notification.type) {
                case "new_receipt":
                    NotificationHelper.showPushNotification(getApplicationContext(), notification.notification, "push#new_receipt");

                    postSyncEvent();
                    break;
                case "message":
                    NotificationHelper.showPushNotification(getApplicationContext(), notification.notification, "push#message");
                    break;
                case "sync":
                    runSyncDelayed();
                    break;
                case "sync_if_active":
                    postSyncEvent();
                    break;
                case "message_with_sync":
                    NotificationHelper.showPushNotification(getApplicationContext(), notification.notification, "push#message_with_sync");

                    runSyncDelayed();
                    break;
                default:
                    break;
            }
        } else {
            // Non-JSON payload: the whole string becomes the notification title with an empty
            // body, then a sync event is posted.
            NotificationHelper.show(getApplicationContext(), data, "", false, "push#depre");

            postSyncEvent();
        }

        return done;
    }
}
