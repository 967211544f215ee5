/*
 * Bridges Facebook login and Graph API calls to native code: init registers named functions with
 * NativeBridge, and each one replies with a JSONObject either at once or through an async
 * callback. The sync queries read the token from l.n() and treat it as logged in when it is
 * non-null and its a() is false. fb_login builds a LoginClient.Request with a random PKCE
 * verifier, logs a start event and launches FacebookActivity for a result. The outcome arrives
 * later through onActivityResult, which the host activity must forward so that the handler stored
 * under the same request code can reply. The static callbackManager set in init is shared by login
 * and onActivityResult, so init must run first.
 */
package gms.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResultRegistryOwner;

import com.appsflyer.internal.h;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.a0;
import com.facebook.appevents.l;
import com.facebook.applinks.b;
import com.facebook.d;
import com.facebook.d0;
import com.facebook.internal.i;
import com.facebook.j;
import com.facebook.k;
import com.facebook.login.LoginClient;
import com.facebook.login.r;
import com.facebook.login.s;
import com.facebook.login.t;
import com.facebook.login.u;
import com.facebook.login.v;
import com.facebook.login.w;
import com.facebook.login.x;
import com.facebook.m;
import com.facebook.o;
import com.facebook.q;
import com.moloco.sdk.internal.publisher.e0;

import gms.nativeBridge.NativeBridge;
import gms.nativeBridge.NativeBridge.NativeFunctionCallback;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CharInterval;
import unnamed.StringFormatter;
import unnamed.RequireUtil;
import unnamed.HtmlUtil;
import unnamed.CrashGuard;
import unnamed.BundleUtil;

public class FacebookService {
    private static Class<?> activityClass;
    /**
     * Created once in init and read by login and onActivityResult; onActivityResult casts it to i,
     * so it must hold the instance init creates.
     */
    static k callbackManager;

    /**
     * Must run before any bridge call or onActivityResult. Registers four sync functions and three
     * async ones; the fb_login closure keeps this activity and starts every later login from it.
     */
    public static void init(Activity activity) {
        activityClass = activity.getClass();

        callbackManager = new i();

        NativeBridge.registerFunction("fb_isLoggedIn", (data) -> isLoggedIn(data));
        NativeBridge.registerFunction("fb_getUserId", (data) -> getUserId(data));
        NativeBridge.registerFunction("fb_getSign", (data) -> getSign(data));
        NativeBridge.registerAsyncFunction("fb_login", (data, callback) -> login(activity, data, callback));
        NativeBridge.registerFunction("fb_logout", (data) -> logout(data));
        NativeBridge.registerAsyncFunction("fb_loadUser", (data, callback) -> loadUser(data, callback));
        NativeBridge.registerAsyncFunction("fb_loadAppFriends", (data, callback) -> loadAppFriends(data, callback));
    }

    /**
     * Reports result true only for a non-null token whose a() is false; the incoming JSON is
     * ignored.
     */
    private static JSONObject isLoggedIn(JSONObject jsonData) {
        boolean isLoggedIn = false;
        Date date = AccessToken.m;
        AccessToken accessToken = l.n();
        if (accessToken != null && !accessToken.a()) {
            isLoggedIn = true;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("result", isLoggedIn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same login test as isLoggedIn and sends the token's j field as userId, or an empty
     * string when the test fails.
     */
    private static JSONObject getUserId(JSONObject jsonData) {
        boolean isLoggedIn = false;
        Date date = AccessToken.m;
        AccessToken accessToken = l.n();
        if (accessToken != null && !accessToken.a()) {
            isLoggedIn = true;
        }
        JSONObject ret = new JSONObject();
        try {
            if (isLoggedIn == true) {
                ret.put("userId", accessToken.j);
            } else {
                ret.put("userId", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Same login test again; the token's f field goes out as sign, else an empty string.
     */
    private static JSONObject getSign(JSONObject jsonData) {
        boolean isLoggedIn = false;
        Date date = AccessToken.m;
        AccessToken accessToken = l.n();
        if (accessToken != null && !accessToken.a()) {
            isLoggedIn = true;
        }
        JSONObject ret = new JSONObject();
        try {
            if (isLoggedIn == true) {
                ret.put("sign", accessToken.f);
            } else {
                ret.put("sign", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Replies later through callback with result canceled, error or success once onActivityResult
     * routes the activity result; setup failures are thrown out of this method instead of reaching
     * callback.
     */
    private static void login(Activity activity, JSONObject jsonData, NativeFunctionCallback callback) {
        final w loginManager = w.a();

        k callbackManager = FacebookService.callbackManager;

        // All three outcomes first pass the shared manager to w.d and then send exactly one reply
        // with a result string.
        m loginCallback = new m() {
            @Override
            public void onCancel() {
                System.out.println("onCancel");
                loginManager.getClass();
                w.d(FacebookService.callbackManager);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("result", "canceled");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callback.call(ret);
            }

            @Override
            public void onError(FacebookException facebookException) {
                System.out.println("onError");
                loginManager.getClass();
                w.d(FacebookService.callbackManager);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("result", "error");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callback.call(ret);
            }

            public void onSuccess(x loginResult) {

                System.out.println("onSuccess");
                loginManager.getClass();
                w.d(FacebookService.callbackManager);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("result", "success");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callback.call(ret);
            }

            @Override
            public void onSuccess(Object loginResult) {
                onSuccess((x) loginResult);
            }
        };

        loginManager.getClass();

        // Anything other than the i created in init skips the whole login and ends in o.e.
        if (callbackManager instanceof i) {
            i factory = (i) callbackManager;
            // This same h.a(1) value keys the per-manager map here, the static map below and
            // startActivityForResult; onActivityResult finds a handler only when they agree.
            // Putting a new s here replaces the handler left by any earlier login.
            int loginRequestCode = h.a(1);
            factory.a.put(Integer.valueOf(loginRequestCode), new s(loginManager, loginCallback));

            Collection<String> permissions = Arrays.asList("public_profile", "user_friends");

            if (permissions != null) {
                // Any permission for which u.a is true aborts the login with a FacebookException
                // thrown to the caller.
                for (String permission : permissions) {
                    u publishPermissionCheck = w.b_3;
                    if (u.a(permission)) {
                        throw new FacebookException(HtmlUtil.concat("Cannot pass a publish or manage permission (", permission, ") to a request for read authorization"));
                    }
                }
            }

            String nonce = StringFormatter.newNonce();

            // PKCE code verifier: 43 to 128 characters from the unreserved set
            Random secureRandom = new SecureRandom();
            // nextInt(86) yields 0 to 85, so a draw of 0 gives length 43 and a draw of 85 gives
            // 128.
            int verifierLength = secureRandom.nextInt(86) + 43;

            ArrayList validCharacterArr = (ArrayList) CollectionsKt.plus(new CharInterval('a', 'z'), new CharInterval('A', 'Z'));
            // The pool is 10 digits, 52 letters and the four marks - . _ ~, 66 characters in all;
            // each character is drawn uniformly from it.
            ArrayList validCharArr = (ArrayList) CollectionsKt.plus(
                    CollectionsKt.plus(
                            CollectionsKt.plus(
                                    CollectionsKt.plus(
                                            CollectionsKt.plus(new CharInterval('0', '9'), validCharacterArr), '-'), '.'), '_'), '~');

            ArrayList verifierChars = new ArrayList(verifierLength);
            for (int index = 0; index < verifierLength; index++) {
                Character character = (Character) validCharArr.get(secureRandom.nextInt(validCharArr.size()));
                character.getClass();
                verifierChars.add(character);
            }

            // Joined with no separator, prefix or postfix and no limit (-1), so the string length
            // equals verifierLength.
            String codeVerifier = CollectionsKt.joinToString(verifierChars, "", "", "", -1, "...", null);

            // A nonce counts only when it is non-empty and has no space; this and e0.z on the
            // verifier must both pass, else RequireUtil.fail runs and no request is made.
            boolean nonceValid = nonce.length() != 0 && StringsKt.indexOf(nonce, ' ', 0, false) < 0;

            if (nonceValid && e0.z(codeVerifier)) {
                Set set;
                if (permissions != null) {
                    set = new HashSet(permissions);
                } else {
                    set = new HashSet();
                }
                // openid is added to the requested set, giving public_profile, user_friends and
                // openid here; the HashSet drops any duplicate.
                set.add("openid");

                Set permissionsArr = Collections.unmodifiableSet(set);
                permissionsArr.getClass();

                // Only a warning; the login still goes through startActivityForResult below.
                if (activity instanceof ActivityResultRegistryOwner) {
                    Log.w(w.d, "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult().");
                }

                // falls back to the plain verifier when no challenge can be derived
                int codeChallengeMethod = 2;
                String strPkce;
                try {
                    // On success the returned string is the challenge and the method becomes 1;
                    // the verifier and challenge are then passed together into the request.
                    strPkce = e0.t(codeVerifier);
                    codeChallengeMethod = 1;
                } catch (FacebookException ex) {
                    strPkce = codeVerifier;
                }

                Set permissionSet = CollectionsKt.toSet(permissionsArr);

                String applicationId = q.b();

                String authId = UUID.randomUUID().toString();
                authId.getClass();

                // Null values of q.f and q.g become empty strings before they reach the request.
                com.facebook.internal.k.m();
                String auth_type = q.f;
                if (auth_type == null) {
                    auth_type = "";
                }

                com.facebook.internal.k.m();
                String auth_nonce = q.g;
                if (auth_nonce == null) {
                    auth_nonce = "";
                }

                LoginClient.Request loginClientRequest = new LoginClient.Request(permissionSet, applicationId, authId, nonce, codeVerifier, strPkce, codeChallengeMethod, auth_type, auth_nonce);
                Date date = AccessToken.m;
                loginClientRequest.i = l.o();
                loginClientRequest.m = null;
                loginClientRequest.n = false;
                loginClientRequest.p = false;
                loginClientRequest.q = false;

                // Logging is skipped when v.a.a returns null or CrashGuard already holds this
                // logger; any Throwable raised while logging goes to CrashGuard.handleThrowable
                // and does not stop the login.
                r logger = v.a.a(activity);
                if (logger != null) {
                    // p was set false just above, so this picks fb_mobile_login_start.
                    String eventName = loginClientRequest.p ? "foa_mobile_login_start" : "fb_mobile_login_start";
                    if (!CrashGuard.crashingObjects.contains(logger)) {
                        try {
                            ScheduledExecutorService loggerExecutor = r.d;
                            Bundle bundle = l.p(loginClientRequest.h_2);
                            // A JSONException while filling extras is swallowed and the bundle is
                            // still sent, without 6_extras. facebookVersion is added only when
                            // non-null and target_app only when non-zero.
                            try {
                                JSONObject extras = new JSONObject();
                                extras.put("login_behavior", "NATIVE_WITH_FALLBACK");
                                extras.put("request_code", h.a(1));
                                extras.put("permissions", TextUtils.join(",", loginClientRequest.c));
                                extras.put("default_audience", h.o(loginClientRequest.d));
                                extras.put("isReauthorize", loginClientRequest.i);
                                String facebookVersion = logger.c;
                                if (facebookVersion != null) {
                                    extras.put("facebookVersion", facebookVersion);
                                }
                                int targetApp = loginClientRequest.o;
                                if (targetApp != 0) {
                                    extras.put("target_app", h.e(targetApp));
                                }
                                bundle.putString("6_extras", extras.toString());
                            } catch (JSONException ex) {
                            }
                            logger.b.a(bundle, eventName);
                        } catch (Throwable th) {
                            CrashGuard.handleThrowable(logger, th);
                        }
                    }
                }

                io.sentry.hints.k staticCallbacksLock = i.b;
                int requestCode = h.a(1);
                t pendingCallback = new t(loginManager);

                // The static map is guarded by i.b and keeps only the first t for a request code;
                // later logins leave that entry in place.
                synchronized (staticCallbacksLock) {
                    HashMap staticCallbacks = i.c;
                    if (!staticCallbacks.containsKey(requestCode)) {
                        staticCallbacks.put(Integer.valueOf(requestCode), pendingCallback);
                    }
                }

                Intent intent = new Intent();
                intent.setClass(q.a(), FacebookActivity.class);
                intent.setAction(h.p(loginClientRequest.b));
                Bundle bundle = new Bundle();
                bundle.putParcelable("request", loginClientRequest);
                intent.putExtra("com.facebook.LoginFragment:Request", bundle);

                boolean canResolve = false;
                // Checks that FacebookActivity resolves before launching; if not, w.b is given 3
                // and the exception, and that exception is thrown.
                if (q.a().getPackageManager().resolveActivity(intent, 0) != null) {
                    canResolve = true;
                }

                if (canResolve == false) {
                    FacebookException exception = new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
                    w.b(activity, 3, null, exception, false, loginClientRequest);
                    throw exception;
                }

                try {
                    // Launches with the shared request code; the host must pass the result to
                    // onActivityResult. ActivityNotFoundException is handled the same way as an
                    // intent that does not resolve.
                    activity.startActivityForResult(intent, h.a(1));
                    return;
                } catch (ActivityNotFoundException ex) {
                    FacebookException facebookException = new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
                    w.b(activity, 3, null, facebookException, false, loginClientRequest);
                    throw facebookException;
                }
            }
            RequireUtil.fail("Failed requirement.");
            return;
        }

        o.e("Unexpected CallbackManager, please use the provided Factory.");
    }

    /**
     * Replies with an empty object in every case, so the native side gets no status. Passes null
     * to three SDK objects and then clears express_login_allowed in loginManager.a.
     */
    private static JSONObject logout(JSONObject jsonData) {
        final w loginManager = w.a();

        loginManager.getClass();
        Date date = AccessToken.m;

        com.facebook.h.f.h().c(null, true);

        b.v(null);

        j.f.i().a(null, true);

        SharedPreferences.Editor edit = loginManager.a.edit();
        edit.putBoolean("express_login_allowed", false);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();

        JSONObject ret = new JSONObject();
        return ret;
    }

    private static void loadUser(JSONObject jsonData, NativeFunctionCallback callback) {
        Date date = AccessToken.m;
        // With no token the callback gets an error at once, so the native caller still has a reply.
        if (l.n() == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("error", "fb_loadUser no user logged in");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            callback.call(ret);
            return;
        }

        AccessToken accessToken = l.n();

        // Keys are put only after all four reads succeed, so a missing name, id or
        // picture.data.url yields a reply with no keys at all rather than a partial one; a reply
        // is sent either way.
        com.facebook.w graphCallback = new com.facebook.w() {
            @Override
            public void onCompleted(JSONObject jsonObject, d0 response) {
                if (jsonObject != null) {
                    String name = "";
                    String id = "";
                    String photoUrl = "";
                    String photoUrlAlt = "";
                    JSONObject ret = new JSONObject();
                    try {
                        name = jsonObject.getString("name");
                        id = jsonObject.getString("id");
                        // For an id of 123 this builds the graph picture address for user 123 with
                        // width and height 100, independent of the picture field read next.
                        photoUrl = "https://graph.facebook.com/" + id + "/picture?width=100&height=100";
                        photoUrlAlt = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
                        ret.put("id", id);
                        ret.put("name", name);
                        ret.put("photoUrl", photoUrl);
                        ret.put("photoUrlAlt", photoUrlAlt);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    callback.call(ret);
                } else {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("error", "fb_loadUser recieved empty object");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    callback.call(ret);
                }
            }
        };
        d wrappedCallback = new d(graphCallback, 1);
        // Requests the me node; the fields bundle is set on request.d before d() sends it.
        a0 request = new a0(accessToken, "me", null, null, wrappedCallback);
        request.d = BundleUtil.bundleOf("fields", "id, name, picture.height(100).width(100)");

        request.d();
    }

    private static void loadAppFriends(JSONObject jsonData, NativeFunctionCallback callback) {
        Date date = AccessToken.m;
        // With no token the callback gets an error at once.
        if (l.n() == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("error", "fb_loadAppFriends no user logged in");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            callback.call(ret);
            return;
        }

        AccessToken accessToken = l.n();

        com.facebook.v graphCallback = new com.facebook.v() {
            @Override
            public void onCompleted(JSONArray jsonArray, d0 response) {
                if (jsonArray != null) {
                    JSONObject ret = new JSONObject();
                    try {
                        // Each friend entry is edited in place: the two photo fields are added and
                        // picture is removed. A JSONException part way stops the loop and leaves
                        // data out of the reply, though earlier entries are already edited. An
                        // empty array replies with an empty data array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            jsonObject.put("photoUrl", "https://graph.facebook.com/" + jsonObject.getString("id") + "/picture?width=100&height=100");
                            jsonObject.put("photoUrlAlt", jsonObject.getJSONObject("picture").getJSONObject("data").getString("url"));
                            jsonObject.remove("picture");
                        }

                        ret.put("data", jsonArray);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    callback.call(ret);
                } else {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("error", "fb_loadAppFriends recieved empty object");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    callback.call(ret);
                }
            }
        };
        com.facebook.u wrappedCallback = new com.facebook.u(graphCallback);
        a0 request = new a0(accessToken, "me/friends", null, null, wrappedCallback);
        Bundle params = new Bundle();
        params.putString("fields", "id,name, picture.height(100).width(100)");
        // Only this first page of up to 50 entries is requested.
        params.putString("limit", "50");
        request.d = params;
        request.d();
    }

    /**
     * Must be called by the host activity with each activity result. The per-manager map from init
     * is checked first; if it has no handler, the static map is read under i.b. Request codes
     * found in neither map are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        com.facebook.internal.h handler = ((i) callbackManager).a.get(Integer.valueOf(requestCode));

        if (handler != null) {
            handler.a(resultCode, data);
        } else {
            handler = null;
            synchronized (i.b) {
                handler = i.c.get(Integer.valueOf(requestCode));
            }
            if (handler != null) {
                handler.a(resultCode, data);
            }
        }
    }
}
