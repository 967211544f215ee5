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

    private final SharedPreferences cache;

    private j(Context context) {
        cache = context.getSharedPreferences("com.facebook.ProfileManager.SharedPreferences", Context.MODE_PRIVATE);
    }

    /** setCurrentProfile; null clears it. */
    public void a(JSONObject profile, boolean saveToCache) {
        if (saveToCache) {
            cache.edit().putString("profile", profile == null ? null : profile.toString()).apply();
        }
    }

    public static final class Companion {
        /** getInstance: the manager of the application; its state is all in its preferences. */
        public j i() {
            return new j(q.a());
        }
    }
}
