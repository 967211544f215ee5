/*
 * Stand-in for Firebase Crashlytics: it keeps and logs what it is given (log lines, custom keys,
 * recorded exceptions, the user id); nothing is sent anywhere.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    public final List<Throwable> exceptions = new CopyOnWriteArrayList<>();
    public final Map<String, Object> customKeys = new ConcurrentHashMap<>();
    public volatile String userId;

    /**
     * Always returns one fixed instance with no setup, unlike Firebase, which fails here when the
     * default app is not initialized.
     */
    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded", throwable);
        exceptions.add(throwable);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        customKeys.put(key, value);
    }
}
