/*
 * Stand-in for the Facebook SDK's FacebookSdk (shrunk name q): the application it runs in, the
 * application id from the manifest, and the settings the app hands it (kept and logged).
 */
package com.facebook;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class q {
    private static final String TAG = "FacebookSdk";
    private static volatile Application application;

    /** The auth type and the auth nonce the app may set for the next login; null means none. */
    public static volatile String f;
    public static volatile String g;

    /** Set by the app once it has handed the SDK its consent settings. */
    public static volatile boolean u_2;
    public static volatile boolean autoLogAppEventsEnabled = true;

    private q() {
    }

    /**
     * The application context. The SDK finds the process's application by itself, as its start-up
     * provider does; before that it is the one given to sdkInitialize (b.j).
     */
    public static Context a() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no current application", e);
        }
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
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
