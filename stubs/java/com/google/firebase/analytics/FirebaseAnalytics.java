/*
 * Stand-in for Firebase Analytics: one instance per application; it keeps and logs the events,
 * user properties, user id, collection switch and consent it is given. Nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ConsentStatus;
import unnamed.ConsentStorageType;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** The measurement client that the calls go through. */
    public final Measurement a = new Measurement();
    public final Map<ConsentStorageType, ConsentStatus> consent =
            Collections.synchronizedMap(new EnumMap<>(ConsentStorageType.class));
    private final Context app;

    private FirebaseAnalytics(Context app) {
        this.app = app;
    }

    /** One instance per application (a new process under Robolectric gets a new one). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    /** Sets the consent for the given storage types; the others keep their value. */
    public void b(Map<ConsentStorageType, ConsentStatus> consents) {
        consent.putAll(consents);
        Log.i(TAG, "setConsent " + consents);
    }

    public static final class Event {
        public static final String PURCHASE = "purchase";
        public static final String AD_IMPRESSION = "ad_impression";
    }

    public static final class Param {
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    /** One logged event: its name and a copy of its parameters (null when sent without). */
    public static final class Logged {
        public final String name;
        public final Bundle params;

        Logged(String name, Bundle params) {
            this.name = name;
            this.params = params == null ? null : new Bundle(params);
        }
    }

    /** Keeps what is collected; while collection is off nothing new is kept. */
    public static final class Measurement {
        public final List<Logged> events = new CopyOnWriteArrayList<>();
        public final Map<String, Object> userProperties = new ConcurrentHashMap<>();
        public volatile String userId;
        public volatile boolean collectionEnabled = true;

        /** logEvent */
        public void zzh(String name, Bundle params) {
            if (!collectionEnabled) {
                Log.i(TAG, "collection disabled, event dropped: " + name);
                return;
            }
            events.add(new Logged(name, params));
            Log.i(TAG, "logEvent " + name + " " + params);
        }

        /** setUserProperty; a null value removes the property. */
        public void zzk(String origin, String name, Object value, boolean fromSdk) {
            if (!collectionEnabled) {
                Log.i(TAG, "collection disabled, user property dropped: " + name);
                return;
            }
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
            Log.i(TAG, "setUserProperty " + name + "=" + value);
        }

        /** setUserId */
        public void zzo(String id) {
            if (!collectionEnabled) {
                Log.i(TAG, "collection disabled, user id dropped");
                return;
            }
            userId = id;
            Log.i(TAG, "setUserId " + id);
        }

        /** setAnalyticsCollectionEnabled */
        public void zzq(boolean enabled) {
            collectionEnabled = enabled;
            Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
        }

        /** resetAnalyticsData: forgets the events, user properties and user id kept so far. */
        public void zzs() {
            events.clear();
            userProperties.clear();
            userId = null;
            Log.i(TAG, "resetAnalyticsData");
        }
    }
}
