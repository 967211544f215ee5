/*
 * Stand-in for the Facebook SDK's LoginLogger (shrunk name r): login events go to the app's event
 * queue (appevents stand-in); c is the version of the installed Facebook app, if any.
 */
package com.facebook.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.appevents.n;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class r {
    public static final ScheduledExecutorService d = Executors.newSingleThreadScheduledExecutor(job -> {
        Thread thread = new Thread(job, "fb-login-logger");
        thread.setDaemon(true);
        return thread;
    });

    public final Events b;
    public final String c;

    r(Context context) {
        b = new Events(context);
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no Facebook app on the device
        }
        c = version;
    }

    /** The app events logger that login events are logged implicitly to. */
    public static final class Events {
        private final n logger;

        Events(Context context) {
            logger = new n(context);
        }

        /** logEventImplicitly. */
        public void a(Bundle parameters, String eventName) {
            logger.a.d(parameters, eventName);
        }
    }
}
