/*
 * Stand-in for the Facebook SDK's LoginManager (shrunk name w). Sign-in is not rebuilt: it reads
 * the login activity's result (see FacebookActivity), makes the access token current and tells the
 * callback; it also keeps the express-login flag (a) and logs completed logins.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.appsflyer.internal.h;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.applinks.b;
import com.facebook.appevents.l;
import com.facebook.internal.i;
import com.facebook.k;
import com.facebook.m;
import com.facebook.o;
import com.facebook.q;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class w {
    public static final u b_3 = new u();
    public static final String d = "LoginManager";
    private static final String[] RESULTS = {"success", "cancel", "error"};

    public final SharedPreferences a;

    private w(Context context) {
        a = context.getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
    }

    /** getInstance: the login manager of the application; its state is all in its preferences. */
    public static w a() {
        return new w(q.a());
    }

    /** unregisterCallback: drops the login handler from the app's callback manager. */
    public static void d(k callbackManager) {
        if (!(callbackManager instanceof i)) {
            o.e("Unexpected CallbackManager, please use the provided Factory.");
            return;
        }
        ((i) callbackManager).a.remove(h.a(1));
    }

    /** logCompleteLogin: result is 1 success, 2 cancel, 3 error. */
    public static void b(Context context, int result, Map<String, String> extras, Exception exception,
                         boolean wasLoginActivityTried, LoginClient.Request request) {
        r logger = v.a.a(context);
        if (logger == null || request == null) {
            return;
        }
        Bundle bundle = l.p(request.h_2);
        bundle.putString("2_result", RESULTS[result - 1]);
        if (exception != null && exception.getMessage() != null) {
            bundle.putString("5_error_message", exception.getMessage());
        }
        JSONObject json = extras == null ? new JSONObject() : new JSONObject(extras);
        try {
            json.put("try_login_activity", wasLoginActivityTried ? "1" : "0");
        } catch (org.json.JSONException e) {
            // the key is a constant
        }
        bundle.putString("6_extras", json.toString());
        logger.b.a(bundle, request.p ? "foa_mobile_login_complete" : "fb_mobile_login_complete");
    }

    /** The login activity's result: OK with a token signs in, CANCELED cancels, anything else fails. */
    boolean onActivityResult(int resultCode, Intent data, m callback) {
        String token = data == null ? null : data.getStringExtra("access_token");
        String userId = data == null ? null : data.getStringExtra("user_id");
        String error = data == null ? null : data.getStringExtra("error_message");
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (resultCode == Activity.RESULT_OK && error == null && token != null && userId != null) {
            String expiresIn = data.getStringExtra("expires_in");
            long seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn);
            Date expires = seconds == 0 ? AccessToken.m : new Date(System.currentTimeMillis() + seconds * 1000);
            AccessToken accessToken = new AccessToken(token, q.b(), userId, expires);
            String authenticationToken = data.getStringExtra("id_token");
            com.facebook.h.f.h().c(accessToken, true);
            b.v(authenticationToken);
            a.edit().putBoolean("express_login_allowed", true).apply();
            if (callback != null) {
                callback.onSuccess(new x());
            }
        } else if (callback != null) {
            callback.onError(new FacebookException(error != null ? error : "Unexpected call to LoginManager.onActivityResult"));
        }
        return true;
    }
}
