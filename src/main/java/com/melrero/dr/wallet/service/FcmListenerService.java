package com.melrero.dr.wallet.service;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.DeviceRegistration;
import com.melrero.dr.wallet.util.PrefStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is passed to the worker as one JSON object, which the worker reads back as
        // one string. A value that is itself a JSON object, like notification, goes in as that
        // object; any other value, spaces and all, as a string.
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            JsonElement value = new JsonPrimitive(entry.getValue());
            if (entry.getValue().startsWith("{")) {
                try {
                    value = JsonParser.parseString(entry.getValue());
                } catch (JsonParseException e) {
                    // not JSON after all: kept as the string
                }
            }
            data.add(entry.getKey(), value);
        }
        Data input = new Data.Builder().putString(FcmIntentService.DATA_KEY, data.toString()).build();
        // Empty constraints, so the work may run at once without waiting for network.
        Constraints constraints = new Constraints.Builder().build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FcmIntentService.class)
                .setInputData(input)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(request);
    }

    /**
     * Stores the new token and marker before sending the registration, so they are saved even if
     * the call fails.
     */
    @Override
    public void onNewToken(String registrationId) {
        PrefStore.fcmRegistrationId.put(registrationId);
        PrefStore.fcmRegistered.put(375);

        DrWalletApi.getService().registerGcm(new DeviceRegistration(registrationId), new DrWalletApi.LoggingCallback("RegisterFcm"));
    }
}
