/* Stand-in for the licence check's answer callback (Play licensing): the stand-in server only refuses. */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow(int reason);
}
