/*
 * Stand-in for the Play licence server check: it logs the request and always refuses (no key is
 * made for it).
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {
    private static final String TAG = "LicenseChecker";
    public static final int NOT_LICENSED = 0x0231;

    private final Context context;
    private final boolean hasKey;

    public LicenseChecker(Context context, String publicKey) {
        this.context = context;
        this.hasKey = publicKey != null;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        Log.i(TAG, "check for " + context.getPackageName() + (hasKey ? " with key" : " without key") + ": refused");
        callback.dontAllow(NOT_LICENSED);
    }
}
