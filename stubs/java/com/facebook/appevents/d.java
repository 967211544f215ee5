/*
 * Stand-in for the Facebook SDK's store of the app's user id for app events (shrunk name d): it
 * keeps and logs the id; events logged afterwards carry it.
 */
package com.facebook.appevents;

import android.util.Log;

public class d {
    public static volatile String userId;

    /** setUserID; null clears it. */
    public static void b(String id) {
        userId = id;
        Log.i("FacebookAppEvents", "setUserID " + id);
    }
}
