/*
 * Authenticates the player with Play Games and passes the resulting player ID to native code
 * through NativeBridge. init stores the activity class, initializes the SDK and registers three
 * bridge functions. The init bridge call starts an isAuthenticated check; on success its listener
 * fetches the current player and stores the ID in static state that the query functions read. On
 * failure the chain may fall back to an interactive signIn, either once after a failed player
 * fetch or once per install, and otherwise dispatches a failure event carrying the last recorded
 * exception. init must run first, because every Play Games call resolves the activity from the
 * stored class.
 */
package gms.gameUserId;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import gms.nativeBridge.NativeBridge;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class GameUserIdService {
    private final static String TAG = "GameUserIdService";

    /**
     * Event names sent to native code: the first carries the player ID under "value", the second
     * an optional "error_code".
     */
    private static final String ON_RECEIVED_CALLBACK_METHOD = "GameUserIdService_onUserIdReceived";
    private static final String ON_FAILED_CALLBACK_METHOD = "GameUserIdService_onAuthFailed";

    /**
     * Set only after a successful player fetch, so once set it stays set here; whether it is
     * non-null is the signed-in answer for both the bridge query and isSignedIn.
     */
    private static String _googleUserId;
    /**
     * Becomes true when onSignInTaskComplete launches a signIn after a failed player fetch, so a
     * second failed fetch reports failure instead of retrying again.
     */
    private static boolean _tryToAuth;

    private static Class<?> _activityClass;
    /**
     * Most recent error along the chain; onAuthFailed retries only while it is null, and otherwise
     * logs it and puts it in the failure payload.
     */
    private static Exception _lastException;

    public static void init(Activity context) {
        _activityClass = context.getClass();

        PlayGamesSdk.initialize(context);

        NativeBridge.registerFunction("GameUserIdService_init", GameUserIdService::checkAuthentication);
        NativeBridge.registerFunction("GameUserIdService_isSignedIn", GameUserIdService::querySignedIn);
        NativeBridge.registerFunction("GameUserIdService_getUserId", GameUserIdService::getUserId);
    }

    /**
     * Returns {"value": true} or {"value": false}; if put throws, the trace is printed and the
     * possibly empty object is returned.
     */
    private static JSONObject querySignedIn(JSONObject params) {
        JSONObject result = new JSONObject();
        try {
            result.put("value", _googleUserId != null);
            return result;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isSignedIn() {
        return _googleUserId != null;
    }

    /**
     * Returns an empty object at once; native code learns the outcome only from the dispatched
     * events, and if getActivity throws here, no event is sent at all.
     */
    private static JSONObject checkAuthentication(JSONObject params) {
        try {
            PlayGames.getGamesSignInClient(getActivity())
                    .isAuthenticated()
                    .addOnCompleteListener(getAuthResultListener());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * The conditions short-circuit in order, so getResult is reached only for a successful task;
     * on success this only starts the player fetch, and the ID arrives later in
     * onSignInTaskComplete.
     */
    private static void onAuthCheckComplete(Task<AuthenticationResult> task) {
        boolean isSuccess = false;
        try {
            isSuccess = task.getException() == null &&
                    task.isSuccessful() &&
                    task.getResult().isAuthenticated();

            if (isSuccess) {
                PlayGames.getPlayersClient(getActivity())
                        .getCurrentPlayer()
                        .addOnCompleteListener(GameUserIdService::onSignInTaskComplete);
            }
        } catch (Exception e) {
            _lastException = e;
            isSuccess = false;
        }

        if (!isSuccess) {
            // Prefers the task's own exception; if there is none, the earlier value is kept, and a
            // null value leaves onAuthFailed free to try the first-install signIn.
            _lastException = task.getException() != null ? task.getException() : _lastException;
            onAuthFailed();
        }
    }

    /**
     * With no ID yet the result is {} with no "value" key, so native code must treat a missing key
     * as not signed in.
     */
    private static JSONObject getUserId(JSONObject params) {
        JSONObject result = new JSONObject();
        try {
            if (_googleUserId != null)
                result.put("value", _googleUserId);

            return result;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void onSignInTaskComplete(Task<Player> task) {
        final JSONObject payload = new JSONObject();
        try {
            boolean isSuccess = task.getException() == null;
            isSuccess = isSuccess && task.isSuccessful();

            if (isSuccess) {
                _googleUserId = task.getResult().getPlayerId();
                payload.put("value", _googleUserId);
                NativeBridge.dispatchEvent(ON_RECEIVED_CALLBACK_METHOD, payload);

            } else if (!_tryToAuth) {
                // The flag is set before signIn, so if the next player fetch also fails, the else
                // branch reports failure; the signIn result re-enters through onAuthCheckComplete,
                // which fetches the player again.
                _tryToAuth = true;
                PlayGames.getGamesSignInClient(getActivity())
                        .signIn()
                        .addOnCompleteListener(getAuthResultListener());
            } else {
                _lastException = task.getException() != null ? task.getException() : _lastException;
                onAuthFailed();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions here include a failing getResult or getActivity; the task's exception
            // wins when present, otherwise the caught one is reported.
            _lastException = task.getException() != null ? task.getException() : e;
            onAuthFailed();
        }
    }

    /**
     * Calls a public static no-argument getContext on the stored class; if init has not run,
     * _activityClass is null and getMethod throws NullPointerException.
     */
    private static Activity getActivity() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, NullPointerException {
        return (Activity) _activityClass.getMethod("getContext").invoke(null);
    }

    /**
     * All three completion paths, isAuthenticated and both signIn calls, end in
     * onAuthCheckComplete through this listener.
     */
    private static OnCompleteListener<AuthenticationResult> getAuthResultListener() {
        return GameUserIdService::onAuthCheckComplete;
    }

    private static void onAuthFailed() {
        try {
            // firstGooglePlaySignIn is evaluated first, so the stored flag is cleared even when a
            // non-null _lastException then blocks the retry.
            if (firstGooglePlaySignIn() && _lastException == null) {
                PlayGames.getGamesSignInClient(getActivity())
                        .signIn()
                        .addOnCompleteListener(getAuthResultListener());
            } else {
                JSONObject payload = new JSONObject();
                try {
                    if (_lastException != null) {
                        Log.e(TAG, "GoogleSignIn Silent Exception: " + _lastException);
                        payload.put("error_code", _lastException);
                    }
                    NativeBridge.dispatchEvent(ON_FAILED_CALLBACK_METHOD, payload);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building the payload fails, the failure event is still sent with whatever
                    // keys were already added.
                    NativeBridge.dispatchEvent(ON_FAILED_CALLBACK_METHOD, payload);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a flag that defaults to true and immediately writes false with apply, so this returns
     * true only on the first call per install; any exception yields false, which disables the
     * retry.
     */
    private static boolean firstGooglePlaySignIn() {
        boolean isFirstSignIn = false;
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences(_activityClass.getSimpleName(), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            isFirstSignIn = preferences.getBoolean("firstGooglePlaySignIn", true);
            editor.putBoolean("firstGooglePlaySignIn", false);
            editor.apply();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return isFirstSignIn;
    }
}
