/*
 * Stand-in for the Helpshift SDK's install bridge: it keeps and logs the install it is given (no
 * support service is rebuilt).
 */
package com.helpshift;

import android.app.Activity;
import android.util.Log;

public class HelpshiftBridge {
    /** The domain and app key of the last install, or null before any. */
    public static volatile String domain;
    public static volatile String appKey;

    public static void install(Activity activity, String domain, String appKey) {
        Log.i("Helpshift", "install " + domain + " for " + activity.getPackageName());
        HelpshiftBridge.domain = domain;
        HelpshiftBridge.appKey = appKey;
    }
}
