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

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is passed to the worker as its toString() form, which the worker reads back
        // as one string.
        Data input = new Data.Builder().putString(FcmIntentService.DATA_KEY, remoteMessage.getData().toString()).build();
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
