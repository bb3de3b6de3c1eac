/*
 * Runs FcmIntentService directly as a worker on push payloads, passed as a JSON string under the
 * data key. For each payload type it checks the notification, found by the hash of "push#" plus
 * the type, and the sync events posted on the default EventBus. The test registers itself as a
 * subscriber, so its two onEvent methods collect both kinds of event in one list.
 */
package com.melrero.dr.wallet.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import events.SyncEvent;
import events.SyncStartEvent;

@RunWith(RobolectricTestRunner.class)
public class FcmIntentServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus matches these onEvent methods by parameter type, and both kinds of event go into
     * one list, so the counts below cover either kind.
     */
    public void onEvent(SyncEvent event) { events.add(event); }
    public void onEvent(SyncStartEvent event) { events.add(event); }

    /** Runs the worker on one push payload, as FcmListenerService hands it over (the data map as JSON). */
    private void push(String data) throws Exception {
        // The payload is placed under "data". The Runnable::run executor makes the worker's tasks
        // run on the calling thread.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), new Data.Builder().putString("data", data).build(),
                Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // get blocks until the worker's result is ready, and every push must end in success.
        assertEquals(ListenableWorker.Result.success(), new FcmIntentService(context, parameters).startWork().get());
    }

    @Test
    public void eachPushTypeHasItsEffect() throws Exception {
        EventBus.getDefault().register(this);
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        push("{\"type\":\"new_receipt\",\"notification\":{\"title\":\"レシート\",\"body\":\"読み取りました\"}}");
        assertEquals("レシート", shadowOf(manager.getNotification("push#new_receipt".hashCode())).getContentTitle());
        assertEquals(1, events.size());

        push("{\"type\":\"message\",\"notification\":{\"title\":\"お知らせ\",\"body\":\"こんにちは\"}}");
        assertEquals("こんにちは", shadowOf(manager.getNotification("push#message".hashCode())).getContentText());
        push("{\"type\":\"sync_if_active\"}");
        // The message push and the sync_if_active push together add one event.
        assertEquals(2, events.size());
        // A plain non-JSON payload is still handled: it is shown under the "push#depre" key, with
        // the text as its title, and it posts one event.
        push("古い形式のお知らせ");
        assertEquals("古い形式のお知らせ", shadowOf(manager.getNotification("push#depre".hashCode())).getContentTitle());
        assertEquals(3, events.size());
        // The three notifications are new_receipt, message and the plain one. sync_if_active posts
        // none.
        assertEquals(3, manager.size());
        EventBus.getDefault().unregister(this);
    }
}
