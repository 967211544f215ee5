/* Stand-in for the Facebook SDK's Validate (shrunk name internal.k). */
package com.facebook.internal;

import com.facebook.FacebookException;
import com.facebook.q;

public final class k {
    private k() {
    }

    /** sdkInitialized: the SDK must have an application to run in. */
    public static void m() {
        if (q.a() == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }
}
