/*
 * Stand-in for the Facebook SDK's FacebookSdk (shrunk name q): the application it runs in, the
 * application id from the manifest, and the settings the app hands it (kept and logged).
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class q {
    private static final String TAG = "FacebookSdk";

    /** The auth type and the auth nonce the app may set for the next login; null means none. */
    public static volatile String f;
    public static volatile String g;

    /** Set by the app once it has handed the SDK its consent settings. */
    public static volatile boolean u_2;
    public static volatile boolean autoLogAppEventsEnabled = true;

    private q() {
    }

    /**
     * The application context: the SDK finds the process's application by itself, as its start-up
     * provider does.
     */
    public static Context a() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no current application", e);
        }
    }

    /** The application id: the manifest meta-data com.facebook.sdk.ApplicationId, or null. */
    public static String b() {
        Context context = a();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** setAutoLogAppEventsEnabled. */
    public static void k(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
        Log.i(TAG, "autoLogAppEventsEnabled " + enabled);
    }
}
