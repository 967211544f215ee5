/*
 * Stand-in for the Helpshift SDK's push entry points: it keeps and logs the push token and the
 * pushes it is handed (no support service is rebuilt).
 */
package com.helpshift;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Helpshift {
    /** The last push token handed over, or null. */
    public static volatile String pushToken;
    /** Every push handed over, in order. */
    public static final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();

    public static void registerPushToken(String token) {
        Log.i("Helpshift", "push token " + token);
        pushToken = token;
    }

    public static void handlePush(Map<String, String> data) {
        Log.i("Helpshift", "push " + data);
        pushes.add(new HashMap<>(data));
    }
}
