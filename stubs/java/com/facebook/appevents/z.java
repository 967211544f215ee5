/*
 * Stand-in for the Facebook SDK's store of user data for app events (shrunk name z): it keeps the
 * user data fields it is given; clear() forgets them all.
 */
package com.facebook.appevents;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class z {
    public static final Map<String, String> userData = new ConcurrentHashMap<>();

    public static void clear() {
        userData.clear();
        Log.i("FacebookAppEvents", "user data cleared");
    }
}
