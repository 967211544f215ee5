/*
 * Stand-in for Firebase Messaging's entry class: it gives this install a push token, made once and
 * kept in the app's preferences, while Play services is installed, and tells the app's messaging
 * service of a new token.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.FirebaseAppHolder;

public class FirebaseMessaging {
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging");
        thread.setDaemon(true);
        return thread;
    });

    /** The executor that token work runs on. */
    public final Executor f = executor;
    private final FirebaseAppHolder app;

    private FirebaseMessaging(FirebaseAppHolder app) {
        this.app = app;
    }

    /** It keeps only the app (the token lives in the preferences), so a new one serves each call. */
    public static FirebaseMessaging getInstance(FirebaseAppHolder app) {
        return new FirebaseMessaging(app);
    }

    /** This install's token; fails when Play services is not installed. */
    public String blockingGetToken() throws IOException {
        Context context = app.getApplicationContext();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String token;
        synchronized (FirebaseMessaging.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            token = preferences.getString("token", null);
            if (token != null) {
                return token;
            }
            token = newToken();
            preferences.edit().putString("token", token).commit();
        }
        Log.i("FirebaseMessaging", "new token " + token);
        notifyNewToken(context, token);
        return token;
    }

    private static String newToken() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[8];
        byte[] secret = new byte[96];
        random.nextBytes(id);
        random.nextBytes(secret);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
    }

    /** Starts the app's service for messaging events with the new token, if the app has one. */
    private static void notifyNewToken(Context context, String token) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(query, 0);
        if (service == null || service.serviceInfo == null) {
            return;
        }
        Intent intent = new Intent(ACTION_NEW_TOKEN)
                .setClassName(context.getPackageName(), service.serviceInfo.name)
                .putExtra("token", token);
        context.startService(intent);
    }
}
