/*
 * Stand-in for Firebase Messaging's service base: a started service that turns a received push
 * (a c2dm RECEIVE or messaging-event intent) into onMessageReceived and a new-token intent into
 * onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (FirebaseMessaging.ACTION_NEW_TOKEN.equals(action)) {
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_RECEIVE.equals(action) || FirebaseMessaging.ACTION_MESSAGING_EVENT.equals(action)) {
                String type = intent.getStringExtra("message_type");
                // Other types are only logged here, whereas Firebase calls onDeletedMessages for
                // deleted_messages and onMessageSent or onSendError for send_event or send_error.
                if (type == null || "gcm".equals(type)) {
                    Bundle extras = intent.getExtras();
                    onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
                } else {
                    Log.i("FirebaseMessaging", "ignored message of type " + type);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
