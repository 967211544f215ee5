/*
 * Stand-in for the Facebook SDK's app events logger implementation (shrunk name o): keeps the
 * logged events in the app-wide queue and logs them; b() is the SDK's analytics executor, which
 * exists once a logger has been created. Nothing is sent anywhere.
 */
package com.facebook.appevents;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class o {
    private static final String TAG = "FacebookAppEvents";
    private static volatile Executor executor;

    /** The queue of logged events, shared by every logger of the app. */
    public static final List<Logged> events = new CopyOnWriteArrayList<>();

    o() {
        synchronized (o.class) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "fb-app-events");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
    }

    /** The analytics executor, or null before any logger exists. */
    public static Executor b() {
        return executor;
    }

    /** logEvent: a copy of the parameters is kept together with the user id set at that time. */
    public void d(Bundle parameters, String eventName) {
        Logged event = new Logged(eventName, parameters, d.userId);
        events.add(event);
        Log.i(TAG, "logEvent " + eventName + " " + event.params + " user=" + event.userId);
    }

    public static final class Logged {
        public final String name;
        public final Bundle params;
        public final String userId;

        Logged(String name, Bundle params, String userId) {
            this.name = name;
            this.params = params == null ? null : new Bundle(params);
            this.userId = userId;
        }
    }
}
