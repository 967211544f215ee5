/*
 * Stand-in for shrunk Facebook SDK statics merged into one class (l): the current access token and
 * the bundle that login events start from.
 */
package com.facebook.appevents;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.h;

public final class l {
    private l() {
    }

    /** getCurrentAccessToken. */
    public static AccessToken n() {
        return h.f.h().current();
    }

    /** isCurrentAccessTokenActive: a token exists and has not expired. */
    public static boolean o() {
        AccessToken token = n();
        return token != null && !token.a();
    }

    /** newAuthorizationLoggingBundle for the login attempt authId. */
    public static Bundle p(String authId) {
        Bundle bundle = new Bundle();
        bundle.putLong("1_timestamp_ms", System.currentTimeMillis());
        bundle.putString("0_auth_logger_id", authId);
        bundle.putString("3_method", "");
        bundle.putString("2_result", "");
        bundle.putString("5_error_message", "");
        bundle.putString("4_error_code", "");
        bundle.putString("6_extras", "");
        return bundle;
    }
}
