package gms.adv;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

import java.util.Map;

/**
 * Ads over IronSource. The options hold a "regular" and a "branded" app key; init picks one by the
 * branded flag and hands it, with the activity, to IronSource. Pause and resume follow the activity.
 */
public class Adv {
    private static Activity activity;

    public static void init(Map<String, String> options, Activity activity, boolean branded) {
        Adv.activity = activity;
        IronSource.init(activity, options.get(branded ? "branded" : "regular"));
    }

    public static void onPause() {
        IronSource.onPause(activity);
    }

    public static void onResume() {
        IronSource.onResume(activity);
    }
}
