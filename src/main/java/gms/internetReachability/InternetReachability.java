/*
 * Reports network state to native code, combining Android's view of a network with a
 * server-reachability flag that is probed periodically. start hands the context to NetState and
 * schedules an HTTP HEAD probe every 20 seconds on a single-thread executor, and the probe's
 * listener writes the outcome into the shared _serverConnectionState. stop shuts down both
 * NetState and the probe. Status objects carry hasInternet, serverReachable, type and VPN, and are
 * either returned to the InternetReachability_getStatus bridge call or pushed as
 * InternetReachability_setNetworkStatus events. init must run before status queries, because the
 * connectivity manager is reached through the activity class stored there.
 */
package gms.internetReachability;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import gms.nativeBridge.NativeBridge;
import gms.netstate.NetState;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpCall;
import unnamed.HttpClient;
import unnamed.HttpClientBuilder;
import unnamed.HttpRequest;
import unnamed.HttpRequestBuilder;
import unnamed.HttpUtil;

public class InternetReachability {
    /**
     * Starts true, so statuses report the server as reachable until the first probe completes; it
     * is written from the checker's thread.
     */
    private static boolean _serverConnectionState = true;
    private static Class<?> _activityClass;
    /**
     * Created by start and nulled by stop, so a start after a stop builds a fresh checker with a
     * new executor.
     */
    private static InternetReachabilityChecker _checker;

    private final static String TAG = "InternetReachability";

    public static void start(Context context) {
        NetState.start(context);
        startCheckInternetConnection();
    }

    public static void stop(Context context) {
        NetState.stop(context);
        if (_checker != null) {
            _checker.shutdown();
            _checker = null;
        }
    }

    private static JSONObject queryStatus(final JSONObject params) {
        return getStatus();
    }

    /**
     * An existing checker is reused, so calling start twice without stop adds a second periodic
     * task to the same executor.
     */
    private static void startCheckInternetConnection() {
        if (_checker == null)
            _checker = new InternetReachabilityChecker(new InternetCheckListener() {
                @Override
                public void onInternetCheck(boolean hasInternet) {
                    setServerConnectionState(hasInternet);
                }
            });

        _checker.startContinuousCheck(20, TimeUnit.SECONDS);
    }

    public static void setServerConnectionState(boolean serverConnectionState) {
        _serverConnectionState = serverConnectionState;
    }

    /**
     * Returns null rather than throwing when init has not run or getContext is missing; callers
     * turn that into an empty or all-false status.
     */
    private static Activity getActivity() {
        try {
            return (Activity) _activityClass.getMethod("getContext").invoke(null);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | NullPointerException e) {
            Log.e(TAG, "stop", e);
            e.printStackTrace();
        }
        return null;
    }

    private static ConnectivityManager getConnectivityManager() {
        Activity activity = getActivity();
        return activity != null ? ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)) : null;
    }

    /**
     * All flags default to false, so a null manager or network, or a failed capability lookup,
     * gives hasInternet false and type "none", while serverReachable still shows the last probe.
     */
    private static JSONObject getNetworkStatus(Network activeNetwork) {
        final ConnectivityManager connectivityManager = getConnectivityManager();

        boolean cellular = false;
        boolean wifi = false;
        boolean hasInternet = false;
        boolean vpn = false;

        try {
            if (connectivityManager != null && activeNetwork != null) {
                final NetworkCapabilities cap = connectivityManager.getNetworkCapabilities(activeNetwork);

                // A VPN transport counts as wifi for "type", so a VPN over cellular reports
                // "isWifi"; the separate VPN flag keeps the distinction.
                wifi = cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

                cellular = cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

                hasInternet = cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                vpn = cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        final JSONObject status = new JSONObject();
        try {
            status.put("hasInternet", hasInternet);
            status.put("serverReachable", _serverConnectionState);
            // wifi wins over cellular: wifi=false and cellular=true give "isMobile", and both
            // false give "none".
            status.put("type", wifi ? "isWifi" : cellular ? "isMobile" : "none");
            status.put("VPN", vpn);
        } catch (JSONException e) {
            Log.e("NetState", e.getMessage());
        }
        return status;
    }

    private static JSONObject getStatus() {
        final ConnectivityManager connectivityManager = getConnectivityManager();

        // With no manager the result is an empty object with none of the four keys, unlike a null
        // network, which still yields all four.
        return connectivityManager == null
                ? new JSONObject()
                : getNetworkStatus(connectivityManager.getActiveNetwork());
    }

    public static void init(Activity activity) {
        _activityClass = activity.getClass();

        NativeBridge.registerFunction("InternetReachability_getStatus", InternetReachability::queryStatus);
    }

    public static void sendMessageNetworkStatus(Network network) {
        NativeBridge.dispatchEvent("InternetReachability_setNetworkStatus", getNetworkStatus(network));
    }

    // Check Internet Connection
    public interface InternetCheckListener {
        void onInternetCheck(boolean hasInternet);
    }

    /**
     * A single-thread scheduler runs probes one at a time; a probe slower than the period delays
     * the next one instead of overlapping it.
     */
    public static class InternetReachabilityChecker {
        private final InternetCheckListener listener;
        private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

        public InternetReachabilityChecker(InternetCheckListener listener) {
            this.listener = listener;
        }

        /**
         * Lets a running probe finish but stops later runs; this executor cannot be restarted,
         * which is why stop discards the checker.
         */
        public void shutdown() {
            if (scheduledExecutorService != null)
                scheduledExecutorService.shutdown();
        }

        // Check every n amount of time
        public void startContinuousCheck(final long period, final TimeUnit timeUnit) {
            // The first probe runs immediately; each run builds a new client with 5-second connect
            // and read timeouts and sends a HEAD request, which fetches no body.
            scheduledExecutorService.scheduleAtFixedRate(() -> {
                try {
                    final HttpClientBuilder clientBuilder = new HttpClientBuilder();
                    clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
                    clientBuilder.readTimeout = HttpUtil.durationMillis(5, TimeUnit.SECONDS);
                    final HttpClient client = new HttpClient(clientBuilder);

                    final HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                    requestBuilder.url("https://reachability.example/public/status");
                    requestBuilder.method("HEAD", null);
                    final HttpRequest req = new HttpRequest(requestBuilder);

                    // The call's successful flag goes straight to the listener, which stores it as
                    // the server-reachable state.
                    final boolean success = new HttpCall(client, req).execute().successful;
                    listener.onInternetCheck(success);

                } catch (IOException e) {
                    // Only IOException, such as a timeout, is caught and reported as unreachable;
                    // any other exception thrown from a run stops the periodic schedule.
                    listener.onInternetCheck(false);
                }
                // The first check runs immediately, later ones once per period
            }, 0, period, timeUnit);
        }
    }

    /**
     * For callers that already know the flags; it sends the same four keys as the Network-based
     * version.
     */
    public static void sendMessageNetworkStatus(boolean hasInternet, boolean wifi, boolean cellular, boolean vpn) {
        NativeBridge.dispatchEvent("InternetReachability_setNetworkStatus", getNetworkStatus(hasInternet, wifi, cellular, vpn));
    }

    private static JSONObject getNetworkStatus(boolean hasInternet, boolean wifi, boolean cellular, boolean vpn) {
        final JSONObject status = new JSONObject();
        try {
            status.put("hasInternet", hasInternet);
            status.put("serverReachable", _serverConnectionState);
            status.put("type", wifi ? "isWifi" : cellular ? "isMobile" : "none");
            status.put("VPN", vpn);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return status;
    }
}
