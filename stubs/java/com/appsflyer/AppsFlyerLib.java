/*
 * Stand-in for the AppsFlyer SDK: it keeps and logs what it is given (key, listeners, events,
 * customer id, additional data, consent), keeps one AppsFlyer id per install in the app's
 * preferences, and on start works out the install's conversion data and the launch link's deep
 * link from the device (launch intent, first start, network). Nothing is sent anywhere.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each call's arguments in public fields and in the events list, where the real SDK would
 * send them to its servers. init must run first, because logEvent and start return early while
 * devKey is null.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public volatile String devKey;
    public volatile String customerUserId;
    public final Map<String, Object> additionalData = Collections.synchronizedMap(new HashMap<>());
    public volatile AppsFlyerConsent consent;
    public volatile boolean tcfDataCollection;
    public volatile String uninstallToken;
    public final List<Logged> events = new CopyOnWriteArrayList<>();

    private volatile AppsFlyerConversionListener conversionListener;
    private volatile DeepLinkListener deepLinkListener;
    /** The application that start ran in; a new application (process) starts again. */
    private volatile Context startedIn;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
        Log.i(TAG, "subscribeForDeepLink");
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        Log.i(TAG, "init key=" + key + " package=" + context.getPackageName());
        return this;
    }

    public void enableTCFDataCollection(boolean enabled) {
        tcfDataCollection = enabled;
        Log.i(TAG, "enableTCFDataCollection " + enabled);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    /** Replaces the additional data sent with every event; null clears it. */
    public void setAdditionalData(Map<String, Object> data) {
        synchronized (additionalData) {
            additionalData.clear();
            if (data != null) {
                additionalData.putAll(data);
            }
        }
        Log.i(TAG, "setAdditionalData " + data);
    }

    public void setConsentData(AppsFlyerConsent consentData) {
        consent = consentData;
        Log.i(TAG, "setConsentData " + consentData);
    }

    /**
     * The token is only stored here, while the real SDK passes it to AppsFlyer for uninstall
     * measurement.
     */
    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        Log.i(TAG, "updateServerUninstallToken " + token);
    }

    /** One id per install: made on first use and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (this) {
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
                prefs.edit().putString("uid", uid).commit();
            }
            return uid;
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey == null) {
            Log.e(TAG, "logEvent " + eventName + " dropped: init was not called");
            return;
        }
        Logged event = new Logged(eventName, eventValues, customerUserId);
        events.add(event);
        Log.i(TAG, "logEvent " + eventName + " " + event.values + " customerUserId=" + event.customerUserId);
    }

    /**
     * Starts tracking for this launch: notes the first one and, on the main thread, answers the
     * conversion listener with the install's attribution and the deep-link listener with the
     * launch intent's link. Without a network both answer with an error.
     */
    public void start(Context context) {
        if (devKey == null) {
            Log.e(TAG, "start ignored: init was not called");
            return;
        }
        Context app = context.getApplicationContext();
        if (startedIn == app) {
            Log.i(TAG, "start ignored: already started");
            return;
        }
        startedIn = app;

        String uid = getAppsFlyerUID(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.contains("install_time");
        long installTime = prefs.getLong("install_time", System.currentTimeMillis());
        prefs.edit().putLong("install_time", installTime).commit();
        Log.i(TAG, "start uid=" + uid + " first launch=" + firstLaunch);

        Uri link = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        boolean online = isOnline(context);
        AppsFlyerConversionListener conversion = conversionListener;
        DeepLinkListener deepLink = deepLinkListener;
        Handler main = new Handler(Looper.getMainLooper());

        if (conversion != null) {
            if (!online) {
                main.post(() -> conversion.onConversionDataFail("network unavailable"));
            } else {
                Map<String, Object> data = conversionData(link, firstLaunch, installTime);
                main.post(() -> conversion.onConversionDataSuccess(data));
            }
        }
        if (deepLink != null) {
            DeepLinkResult result = resolve(link, online);
            main.post(() -> deepLink.onDeepLinking(result));
        }
    }

    private static Map<String, Object> conversionData(Uri link, boolean firstLaunch, long installTime) {
        Map<String, Object> data = new HashMap<>();
        // The real SDK gets conversion data from AppsFlyer's attribution servers, but here it
        // comes only from the launch link. A pid parameter makes the install non-organic: for
        // example, ?pid=x&c=y gives media_source x and campaign y, and a link without pid gives
        // Organic.
        String mediaSource = link != null && link.isHierarchical() ? link.getQueryParameter("pid") : null;
        if (mediaSource != null) {
            data.put("af_status", "Non-organic");
            data.put("media_source", mediaSource);
            String campaign = link.getQueryParameter("c");
            if (campaign != null) {
                data.put("campaign", campaign);
            }
        } else {
            data.put("af_status", "Organic");
        }
        data.put("is_first_launch", firstLaunch);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        data.put("install_time", format.format(new Date(installTime)));
        return data;
    }

    /**
     * The real SDK resolves the link through AppsFlyer's servers, but this stub copies the link's
     * query parameters, plus the whole link under "link", into the click event. So a missing link,
     * or a link without a query, gives NOT_FOUND before the network is checked.
     */
    private static DeepLinkResult resolve(Uri link, boolean online) {
        if (link == null || !link.isHierarchical() || link.getQuery() == null) {
            return new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null);
        }
        if (!online) {
            return new DeepLinkResult(DeepLinkResult.Status.ERROR, null, DeepLinkResult.Error.NETWORK);
        }
        JSONObject click = new JSONObject();
        try {
            for (String name : link.getQueryParameterNames()) {
                click.put(name, link.getQueryParameter(name));
            }
            click.put("link", link.toString());
        } catch (JSONException e) {
            return new DeepLinkResult(DeepLinkResult.Status.ERROR, null, DeepLinkResult.Error.UNEXPECTED);
        }
        return new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(click), null);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** One logged event: its name, a copy of its values and the customer id at that time. */
    public static final class Logged {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Logged(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values == null ? new HashMap<>() : new HashMap<>(values);
            this.customerUserId = customerUserId;
        }
    }
}
