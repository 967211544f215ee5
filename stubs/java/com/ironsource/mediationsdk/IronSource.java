/*
 * Stand-in for the IronSource mediation SDK: it keeps and logs the app key and the activity's
 * pause/resume state; no ad network is contacted and no ad is shown.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public class IronSource {
    private static final String TAG = "IronSource";
    private static volatile String appKey;
    private static volatile Activity activity;
    private static volatile boolean resumed;

    public static void init(Activity activity, String appKey) {
        Log.i(TAG, "init " + appKey);
        IronSource.activity = activity;
        IronSource.appKey = appKey;
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
        IronSource.activity = activity;
        resumed = false;
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
        IronSource.activity = activity;
        resumed = true;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static boolean isResumed() {
        return resumed;
    }
}
