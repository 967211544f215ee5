/*
 * Stand-in for the Facebook SDK's ProfileManager (shrunk name j): the current user profile of the
 * application, cached in its preferences.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class j {
    public static final Companion f = new Companion();

    private final Context context;
    private final SharedPreferences cache;
    private JSONObject current;

    private j(Context context) {
        this.context = context;
        cache = context.getSharedPreferences("com.facebook.ProfileManager.SharedPreferences", Context.MODE_PRIVATE);
    }

    /** setCurrentProfile; null clears it. */
    public synchronized void a(JSONObject profile, boolean saveToCache) {
        current = profile;
        if (saveToCache) {
            cache.edit().putString("profile", profile == null ? null : profile.toString()).apply();
        }
    }

    public static final class Companion {
        private j instance;

        /** getInstance: one manager for the application. */
        public synchronized j i() {
            Context app = q.a();
            if (instance == null || instance.context != app) {
                instance = new j(app);
            }
            return instance;
        }
    }
}
