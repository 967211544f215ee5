/*
 * Stand-in for the Facebook SDK's AccessTokenManager (shrunk name h): the current access token of
 * the application, cached in its preferences so it survives a restart.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

/**
 * The Companion rebuilds the manager, reloading the cached token, whenever q.a() returns a
 * different context, while the SDK keeps one manager. c does not broadcast the token change the
 * way the SDK does.
 */
public final class h {
    public static final Companion f = new Companion();

    private final Context context;
    private final SharedPreferences cache;
    private AccessToken current;

    private h(Context context) {
        this.context = context;
        cache = context.getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE);
        String token = cache.getString("token", null);
        if (token != null) {
            current = new AccessToken(token, cache.getString("application_id", null),
                    cache.getString("user_id", null), new Date(cache.getLong("expires", 0)));
        }
    }

    public synchronized AccessToken current() {
        return current;
    }

    /** setCurrentAccessToken; null signs out. */
    public synchronized void c(AccessToken token, boolean saveToCache) {
        current = token;
        Log.i("AccessTokenManager", "current token for " + (token == null ? "nobody" : token.j));
        if (saveToCache) {
            SharedPreferences.Editor edit = cache.edit().clear();
            if (token != null) {
                edit.putString("token", token.f).putString("user_id", token.j)
                        .putString("application_id", token.applicationId).putLong("expires", token.expires.getTime());
            }
            edit.apply();
        }
    }

    public static final class Companion {
        private h instance;

        /** getInstance: one manager for the application. */
        public synchronized h h() {
            Context app = q.a();
            if (instance == null || instance.context != app) {
                instance = new h(app);
            }
            return instance;
        }
    }
}
