/* Stand-in for the Facebook SDK's user settings (shrunk name h0): whether the advertiser id may be collected. */
package com.facebook;

import android.util.Log;

public final class h0 {
    public static volatile boolean advertiserIdCollectionEnabled = true;

    private h0() {
    }

    /** setAdvertiserIDCollectionEnabled. */
    public static void l(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
        Log.i("FacebookSdk", "advertiserIdCollectionEnabled " + enabled);
    }
}
