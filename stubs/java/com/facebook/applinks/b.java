/*
 * Stand-in for shrunk Facebook SDK statics merged into one class (b): the current authentication
 * token, starting app events logging, and activating the app.
 */
package com.facebook.applinks;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.n;
import com.facebook.q;

public final class b {
    private static final String TAG = "FacebookSdk";

    private b() {
    }

    /** setCurrentAuthenticationToken (the OpenID token of the login); null clears it. */
    public static void v(String authenticationToken) {
        q.a().getSharedPreferences("com.facebook.AuthenticationTokenManager.SharedPreferences", Context.MODE_PRIVATE)
                .edit().putString("token", authenticationToken).apply();
    }

    /** Starts app events logging for the application, which brings up the analytics executor. */
    public static void s() {
        new n(q.a());
    }

    /** sdkInitialize and activateApp: logs the application's activation. */
    public static void j(String applicationId, Application application) {
        Bundle params = new Bundle();
        params.putString("application_id", applicationId != null ? applicationId : q.b());
        new n(application).a.d(params, "fb_mobile_activate_app");
        Log.i(TAG, "activated " + application.getPackageName());
    }
}
