/*
 * Connects a bridge layer (NativeBridge) to Firebase Analytics and Crashlytics, AppsFlyer,
 * Facebook app events and the Usercentrics consent SDK, with all state held in static fields.
 * onCreateApp configures AppsFlyer and Usercentrics from manifest meta-data. init then records
 * channel and store-install data, handles the launch URI and registers the bridge functions, and
 * the bridged AnalyticsSender_init call (initSystems) enables Firebase and Facebook. Attribution
 * and deep link payloads are cached and dispatched only while the app is in the foreground,
 * otherwise flushed by onResume. Consent requests end by applying per-service consents and caching
 * TCF purpose bit strings that the bridge getters read back.
 */
package gms.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.internal.p;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.d;
import com.facebook.appevents.n;
import com.facebook.appevents.o;
import com.facebook.appevents.z;
import com.facebook.applinks.b;
import com.facebook.h0;
import com.facebook.q;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.usercentrics.sdk.GeolocationRuleset;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;
import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose;
import com.usercentrics.sdk.v2.settings.data.TCF2Settings;

import gms.nativeBridge.NativeBridge;
import gms.secureStorage.SecureStorage;
import gms.utils.JsonHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConsentEvent;
import unnamed.ConsentServiceBase;
import unnamed.ConsentServiceImpl;
import unnamed.ConsentStatus;
import unnamed.ConsentStorageType;
import unnamed.ErrorLogger;
import unnamed.FirstLayerConfig;
import unnamed.FirstLayerView;
import unnamed.SettingsCallback;
import unnamed.SettingsRequest;
import unnamed.UsercentricsFacade;
import unnamed.UsercentricsInitTask;
import unnamed.UsercentricsLogLevel;
import unnamed.UsercentricsSdk;

/**
 * Every member is static, so the listeners, lifecycle hooks and bridge functions below all read
 * and write the same fields.
 */
public class AnalyticsSender {
    private static final String TAG = "AnalyticsSender";
    /**
     * These three names are compared with the strings in each call's "systems" array, so callers
     * must send exactly these values.
     */
    private static final String FIREBASE = "firebase";
    private static final String FACEBOOK = "facebook";
    private static final String APPSFLYER = "appsflyer";

    // Event IDs
    private static final String DEEPLINK_HANDLED_METHOD = "onDeeplinkHandled";
    /**
     * Deep link failures from AppsFlyer are also sent under this event name, told apart only by
     * the "What" field of the payload.
     */
    private static final String CONVERSION_DATA_ERROR_METHOD = "onConversionDataError";
    private static final String CONVERSION_DATA_LOADED_METHOD = "loadConversionData";
    private static final String TCF_CONSENT_RESPONSE = "onTCFConsent";

    // Local private data
    private static Class<?> _activityClass;

    /**
     * Assigned in init; every Firebase call, the consent paths and resetDataRaw dereference it, so
     * they depend on init having run first.
     */
    private static FirebaseAnalytics _mFirebaseAnalytics;
    /**
     * Created only in initSystems when a Facebook application id is present, at the same moment
     * FACEBOOK joins _availableSystems, which gates every use.
     */
    private static n _fbLogger;
    /**
     * Holds the last conversion payload; the listener compares against its string form to drop
     * repeats, and getConversionDataRaw returns this object.
     */
    private static JSONObject _conversionData = new JSONObject();
    private static JSONObject _deeplinkData = new JSONObject();
    /**
     * Null means not yet loaded in this process; resetDataRaw sets it back to null so the next
     * getInstallId creates a fresh id.
     */
    private static String _cInstallId = null; // Our generated ID
    private static final String INSTALL_ID_STORAGE_KEY = "c_install_id";
    /**
     * APPSFLYER is added by onCreateApp when a key exists, FIREBASE and FACEBOOK by initSystems;
     * analytics_disabled removes APPSFLYER. Most send paths check this set before calling an SDK.
     */
    private static final Set<String> _availableSystems = new HashSet<>();
    /**
     * Accumulates every AppsFlyer custom key; each change re-sends the whole map, so earlier keys
     * are kept until resetDataRaw clears it.
     */
    private static final Map<String, Object> _afAdditionalData = new HashMap<>();

    /**
     * Null unless init's options Bundle has CHANNEL; when set, it is added both to the initial
     * payload and to every later conversion payload.
     */
    private static String channelOfDistribution = null;
    /**
     * Starts true, so listener callbacks that fire before init only set the pending flags; init
     * switches it to false.
     */
    private static boolean _isAppInBackground = true;
    private static boolean _isAppsflyerStarted = false;
    /**
     * Set while in background when new data arrives; onResume dispatches the stored payload once
     * and clears the flag.
     */
    private static boolean _conversionDataUpdated = false;
    private static boolean _deeplinkDataUpdated = false;
    /**
     * Only changed by the consent paths and read through getAdsConsentStatus; stays false until a
     * consent is applied.
     */
    private static boolean _adsConsentStatus = false;
    /**
     * Bit strings built from Usercentrics TCF data and used when the IABTCF shared preferences are
     * empty; an empty string means no data. Being volatile, writes from SDK callbacks are visible
     * to reads on any thread.
     */
    private static volatile String sCachedPurposeConsents = "";
    private static volatile String sCachedPurposeLegitimateInterests = "";

    // Listeners
    static AppsFlyerConversionListener appsFlyerListener = new AppsFlyerConversionListener() {
        // Turns the AppsFlyer conversion map into JSON and adds the channel and install_from_store
        // fields, so the payload has the same extra keys as the one init builds.
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            try {
                JSONObject json = (JSONObject)JsonHelper.toJSON(conversionData);
                if (channelOfDistribution != null) {
                    json.put("channel", channelOfDistribution);
                }
                // getActivityUnchecked rethrows reflection failures unchanged; they land in the
                // catch below and the whole update is dropped.
                json.put("install_from_store", isInstalledFromStoreUnchecked(getActivityUnchecked()));

                // Don't invoke callback if nothing really changed
                if (!json.toString().equals(_conversionData.toString())) {
                    // Example: two identical conversion maps arrive; the second one produces the
                    // same string and neither replaces the cache nor dispatches.
                    _conversionData = json;

                    // Several updates in background collapse into one event, because onResume
                    // sends whatever payload is stored last.
                    if (!_isAppInBackground) {
                        NativeBridge.dispatchEvent(CONVERSION_DATA_LOADED_METHOD, _conversionData);
                    } else {
                        _conversionDataUpdated = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Failures are dispatched at once, even in background, and leave the cached conversion
        // data untouched.
        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.i(TAG, "onConversionDataFail:" + errorMessage);
            JSONObject notification = new JSONObject();
            try {
                notification.put("What", "onConversionDataFail");
                notification.put("Details", errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NativeBridge.dispatchEvent(CONVERSION_DATA_ERROR_METHOD, notification);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
        }
    };

    /**
     * Subscribed in onCreateApp before AppsFlyer is initialised; only FOUND and ERROR results are
     * handled, any other status is ignored.
     */
    static DeepLinkListener deepLinkListener = new DeepLinkListener() {
        @Override
        public void onDeepLinking(@NonNull DeepLinkResult result) {
            if (result.getStatus() == DeepLinkResult.Status.FOUND)
            {
                try {
                    JSONObject deeplinkData = new JSONObject();
                    // Uses the same "deeplink" and "data" keys that processUri writes, so callers
                    // see one payload shape from either source.
                    deeplinkData.put("deeplink", result.getDeepLink().getDeepLinkValue());
                    deeplinkData.put("data", result.getDeepLink().getClickEvent());

                    // Don't invoke callback if nothing really changed
                    if (!deeplinkData.toString().equals(_deeplinkData.toString())) {
                        _deeplinkData = deeplinkData;
                        if (!_isAppInBackground) {
                            NativeBridge.dispatchEvent(DEEPLINK_HANDLED_METHOD, _deeplinkData);
                        } else {
                            _deeplinkDataUpdated = true;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result.getStatus() == DeepLinkResult.Status.ERROR) {
                // Errors are not cached; they go out immediately under the conversion error event
                // with "What" set to onDeepLinkingFailure.
                JSONObject notification = new JSONObject();
                try {
                    notification.put("What", "onDeepLinkingFailure");
                    notification.put("Details", result.getError());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NativeBridge.dispatchEvent(CONVERSION_DATA_ERROR_METHOD, notification);
            }
        }
    };

    /**
     * Must receive the launching activity: its class is kept for the reflective getActivity
     * lookup, and the activity and appOptions are captured by the registered lambdas for later
     * use. It also creates the Firebase instance the other methods rely on.
     */
    public static void init(Activity activity, Bundle appOptions) {
        _activityClass = activity.getClass();

        // Collect data
        try {
            channelOfDistribution = appOptions.getString("CHANNEL");
            if (channelOfDistribution != null) {
                _conversionData.put("channel", channelOfDistribution);
            }
            // isInstalledFromStore can throw NameNotFoundException; it is caught here, so the
            // payload just lacks this key.
            _conversionData.put("install_from_store", isInstalledFromStore(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Process initial intent (which may contain deeplink data)
        Uri data = activity.getIntent().getData();
        // Runs while _isAppInBackground is still true, so a deep link in the launch URI is only
        // marked pending and reaches the bridge on the first onResume.
        processUri(data);

        // init app state
        _isAppInBackground = false;

        // Init Firebase
        _mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // ================
        // Register methods
        // ================

        NativeBridge.registerFunction("AnalyticsSender_init",
            options -> initSystems(appOptions, activity, options)
        );

        // Each name below maps a bridge call to a method taking a JSONObject of arguments and
        // returning a JSONObject result, mostly empty.
        NativeBridge.registerFunction("AnalyticsSender_logPurchaseEvent",
            AnalyticsSender::logPurchaseEvent
        );

        NativeBridge.registerFunction("AnalyticsSender_logEvent",
            AnalyticsSender::logEvent
        );

        NativeBridge.registerFunction("AnalyticsSender_setDimensions",
            AnalyticsSender::setUserProperties
        );

        NativeBridge.registerFunction("AnalyticsSender_crashlyticsCustomKey",
            AnalyticsSender::setCrashlyticsCustomKey
        );

        // The captured activity is later passed to AppsFlyer start when a non-empty user id
        // arrives.
        NativeBridge.registerFunction("AnalyticsSender_setUserId",
            args -> setUserId(activity, args)
        );

        NativeBridge.registerFunction("AnalyticsSender_setCustomKey",
            AnalyticsSender::setCustomData
        );

        NativeBridge.registerFunction("AnalyticsSender_appsflyerEvent",
            AnalyticsSender::logAppsflyerEvent
        );

        NativeBridge.registerFunction("AnalyticsSender_appsflyerEventWithParams",
            AnalyticsSender::logAppsflyerEventWithParams
        );

        NativeBridge.registerFunction("AnalyticsSender_isGDPRApplies",
            AnalyticsSender::isGDPRAppliesRaw
        );

        NativeBridge.registerFunction("AnalyticsSender_hasConsent",
            AnalyticsSender::hasConsentRaw
        );

        NativeBridge.registerFunction("AnalyticsSender_getConsentPurposeString",
            AnalyticsSender::getConsentPurposeStringRaw
        );

        NativeBridge.registerFunction("AnalyticsSender_getLegitimateInterestsPurposeString",
            AnalyticsSender::getLegitimateInterestsPurposeStringRaw
        );

        NativeBridge.registerFunction("AnalyticsSender_applyNonGDPRConsent",
            AnalyticsSender::applyNonGDPRConsentRaw
        );

        NativeBridge.registerFunction("AnalyticsSender_requestUsercentrics",
            AnalyticsSender::requestUsercentricsRaw
        );

        NativeBridge.registerFunction("AnalyticsSender_getDeeplinkData",
            AnalyticsSender::getDeeplinkDataRaw
        );
        NativeBridge.registerFunction("AnalyticsSender_getConversionData",
            AnalyticsSender::getConversionDataRaw
        );
        NativeBridge.registerFunction("AnalyticsSender_getInstallID",
            AnalyticsSender::getInstallIdRaw
        );
        NativeBridge.registerFunction("AnalyticsSender_resetData",
            AnalyticsSender::resetDataRaw
        );
    }



    /**
     * Only flips the flag; listener callbacks arriving afterwards are held until onResume.
     */
    public static void onPause()
    {
        _isAppInBackground = true;
    }
    /**
     * Flushes pending data in a fixed order: conversion data first, then the deep link.
     */
    public static void onResume()
    {
        _isAppInBackground = false;
        if (_conversionDataUpdated) {
            NativeBridge.dispatchEvent(CONVERSION_DATA_LOADED_METHOD, _conversionData);
            _conversionDataUpdated = false;
        }
        if (_deeplinkDataUpdated) {
            NativeBridge.dispatchEvent(DEEPLINK_HANDLED_METHOD, _deeplinkData);
            _deeplinkDataUpdated = false;
        }
    }

    /**
     * Reads settings from the application's manifest meta-data. If the manifest has none, metaData
     * is null, the resulting exception is caught, and neither SDK is set up.
     */
    public static void onCreateApp(Application app) {
        try {
            PackageManager packageManager = app.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = appInfo.metaData;

            // Appsflyer
            final String appsflyerKey = metadata.getString("com.zenvoro.appsflyer_key");
            // Without a key AppsFlyer stays out of _availableSystems, so every AppsFlyer branch is
            // skipped. AppsFlyer is only initialised here; start happens in setUserId.
            if (appsflyerKey != null) {
                AppsFlyerLib afLib = AppsFlyerLib.getInstance();
                afLib.subscribeForDeepLink(deepLinkListener);
                afLib.init(appsflyerKey, appsFlyerListener, app);

                // Advanced settings
                afLib.enableTCFDataCollection(true);

                // From here on AppsFlyer calls are allowed unless initSystems later removes it
                // because analytics is disabled.
                _availableSystems.add(APPSFLYER);
            }

            // Usercentrics CMP
            String usercentrics_id = metadata.getString("com.zenvoro.usercentrics_ruleset_id");
            // Usercentrics is configured only when a ruleset id is present in the meta-data.
            if (usercentrics_id != null) {
                UsercentricsOptions options = new UsercentricsOptions(
                        "",
                        "",
                        "latest",
                        10000L,
                        UsercentricsLogLevel.NONE,
                        "",
                        false,
                        null,
                        10000L
                );
                // Three option fields are overwritten after construction: one gets the ruleset id,
                // one the WARNING log level, one is set true.
                options.f = usercentrics_id;
                options.e = UsercentricsLogLevel.WARNING;
                options.g = true;

                Context applicationContext = app.getApplicationContext();
                // Defer the setup while an initialization is still running
                if (!UsercentricsSdk.isInitializing) {
                    // A second initialize is never started while one runs; the options are instead
                    // stored as the pending task.
                    UsercentricsSdk.initialize(options, applicationContext);
                } else {
                    UsercentricsSdk.pendingInit = new UsercentricsInitTask(10, options, applicationContext);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New intents take the same path as the launch intent in init.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        Uri data = intent.getData();
        processUri(data);
    }

    /**
     * Only the query part of the URI is used. Example: "?deep_link_value=shop&ref=a" gives data
     * {"deep_link_value":"shop","ref":"a"} and deeplink "shop"; a URI without a query is ignored.
     */
    private static void processUri(Uri data) {
        if (data != null) {
            try {
                String query = data.getQuery();
                if (query != null) {
                    // Parsing here uses the getQueryMap rules: the last duplicate key wins and a
                    // key without "=" maps to "".
                    Map<String, String> vars = AnalyticsSender.getQueryMap(query);
                    JSONObject deepLinkData = new JSONObject();
                    deepLinkData.put("data", JsonHelper.toJSON(vars));
                    if (vars.containsKey("deep_link_value")) {
                        deepLinkData.put("deeplink", vars.get("deep_link_value"));
                    }

                    // Don't invoke callback if nothing really changed
                    if (!deepLinkData.toString().equals(_deeplinkData.toString())) {
                        // The new payload replaces the cache whether or not it is dispatched now,
                        // so getDeeplinkDataRaw always sees the latest one.
                        _deeplinkData = deepLinkData;
                        if (!_isAppInBackground) {
                            NativeBridge.dispatchEvent(DEEPLINK_HANDLED_METHOD, deepLinkData);
                        } else {
                            _deeplinkDataUpdated = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "processUri:", e);
            }
        }
    }

    // Bridges
    private static JSONObject getDeeplinkDataRaw(JSONObject args)
    {
        // The arguments are ignored; the cached object is returned as is, or an empty object if
        // nothing has arrived yet.
        return _deeplinkData;
    }
    private static JSONObject getConversionDataRaw(JSONObject args)
    {
        return _conversionData;
    }
    /**
     * Wraps the id as {"value": id}; getInstallId may generate and store a new id during this
     * call.
     */
    private static JSONObject getInstallIdRaw(JSONObject args)
    {
        JSONObject result = new JSONObject();
        try {
            result.put("value", getInstallId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears identifiers in each SDK and returns an empty object. Example: after the storage value
     * becomes "" and the cache null, the next getInstallId finds it empty and writes a new random
     * UUID.
     */
    private static JSONObject resetDataRaw(JSONObject args)
    {
        // Reset Firebase
        _mFirebaseAnalytics.a.zzs();
        // The empty value must be written before the cache is nulled, so the next load cannot
        // bring back the old id.
        SecureStorage.setStorageValue(INSTALL_ID_STORAGE_KEY, "");
        _cInstallId = null;

        // Reset APPSFLYER
        AppsFlyerLib.getInstance().setCustomerUserId(null);
        // Clearing the local map too keeps later setCustomData calls from re-sending keys set
        // before the reset.
        _afAdditionalData.clear();
        AppsFlyerLib.getInstance().setAdditionalData(null);

        // Reset FACEBOOK
        d.b(null);
        // The block is skipped when z.class is listed in ErrorLogger.crashingObjects; any
        // throwable inside goes to ErrorLogger.handleThrowable instead of reaching the bridge
        // caller.
        if (!ErrorLogger.crashingObjects.contains(z.class)) {
            try {
                if (o.b() == null) {
                    b.s();
                }
                Executor executor = o.b();
                // If the executor is still null after the fallback call, the thrown exception is
                // caught just below and passed to ErrorLogger.
                if (executor == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                executor.execute(new p(5));
            } catch (Throwable e) {
                ErrorLogger.handleThrowable(z.class, e);
            }
        }

        return new JSONObject();
    }

    /**
     * Grants every consent no matter what isGDPRApplies reports.
     */
    private static JSONObject applyNonGDPRConsentRaw(JSONObject args)
    {
        applyNonGDPRConsent();
        return new JSONObject();
    }

    /**
     * The event has an empty payload; receivers then query hasConsent or the purpose strings to
     * read the result.
     */
    private static void dispatchTcfConsentEvent() {
        NativeBridge.dispatchEvent(TCF_CONSENT_RESPONSE, new JSONObject());
    }

    /**
     * Returns {"value": string}; if the activity lookup fails, the error is printed and an empty
     * object comes back.
     */
    private static JSONObject getConsentPurposeStringRaw(JSONObject args)
    {
        JSONObject result = new JSONObject();
        try {
            result.put("value", getConsentPurposeStringForNative());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static JSONObject getLegitimateInterestsPurposeStringRaw(JSONObject args)
    {
        JSONObject result = new JSONObject();
        try {
            result.put("value", getLegitimateInterestsPurposeStringForNative());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns at once; the result arrives later as the onTCFConsent event, after consent has been
     * applied.
     */
    private static JSONObject requestUsercentricsRaw(JSONObject args)
    {
        requestUsercentricsConsent(AnalyticsSender::dispatchTcfConsentEvent);
        return new JSONObject();
    }
    /**
     * Returns {"value": boolean}; see isGDPRApplies for how failures become false.
     */
    private static JSONObject isGDPRAppliesRaw(JSONObject args)
    {
        JSONObject result = new JSONObject();
        try {
            result.put("value", isGDPRApplies());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns {"value": boolean} from hasTCFConsent.
     */
    private static JSONObject hasConsentRaw(JSONObject args)
    {
        JSONObject result = new JSONObject();
        try {
            result.put("value", hasTCFConsent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lets code that cannot declare checked exceptions call getActivity; failures are rethrown as
     * the original throwable, not wrapped.
     */
    private static Activity getActivityUnchecked() {
        try
        {
            return getActivity();
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Requires the class given to init to have a public static no-argument getContext returning
     * the Activity; invoke(null) works only for a static method. Before init the class field is
     * null and this throws.
     */
    private static Activity getActivity() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        Method getContext = _activityClass.getMethod("getContext");
        return (Activity)getContext.invoke(null);
    }

    /**
     * On the ready and error routes the callback runs after consent has been settled; exceptions
     * raised while starting the request are only printed.
     */
    public static void requestUsercentricsConsent(Runnable callback) {
        try {
            UsercentricsFacade.isReady(
                status -> onUsercentricsReady(callback, status),
                error -> onUsercentricsError(callback, error)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three routes: when the ruleset is present and its flag is false, everything is granted and
     * the cache cleared; otherwise, when status.a is set, the first-layer view asks the user;
     * otherwise the consents in status.b are applied directly and the TCF cache refreshed.
     */
    private static Unit onUsercentricsReady(Runnable callback, UsercentricsReadyStatus status) {
        GeolocationRuleset geoRule = status.c;
        if (geoRule != null && !geoRule.b) {
            // User is outside of GDPR scope - grant consent for everything
            applyNonGDPRConsent();
            // With the cache cleared, the purpose-string getters fall back to the IABTCF
            // preferences or return "".
            clearTcfPurposeCache();
            callback.run();
            return Unit.INSTANCE;
        }

        if (status.a) {
            showFirstLayer(callback);
        } else {
            applyConsentWithConsents(status.b);
            refreshTcfCacheWithCompletion(callback);
        }

        return Unit.INSTANCE;
    }

    /**
     * Consent settings are left as they were, but the callback still runs so the caller gets its
     * completion event.
     */
    private static Unit onUsercentricsError(Runnable callback, UsercentricsError e) {
        Log.w(TAG, "Usercentrics error:"+e.getMessage());
        callback.run();
        return Unit.INSTANCE;
    }

    /**
     * Needs the current activity to show the view; the user's choices flow into
     * onConsentsReceived.
     */
    private static void showFirstLayer(Runnable callback) {
        try {
            FirstLayerConfig config = new FirstLayerConfig();
            FirstLayerView firstLayerView = new FirstLayerView(getActivity(), config);
            firstLayerView.showFirstLayer(event -> onConsentsReceived(callback, event));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as already-given consents: apply per service, then refresh the TCF cache
     * before running the callback.
     */
    private static Unit onConsentsReceived(Runnable callback, ConsentEvent event) {
        applyConsentWithConsents(event.consents);
        refreshTcfCacheWithCompletion(callback);
        return Unit.INSTANCE;
    }

    private static void clearTcfPurposeCache() {
        sCachedPurposeConsents = "";
        sCachedPurposeLegitimateInterests = "";
    }

    /**
     * Asks the Usercentrics service for settings and receives the TCF data in onTcfDataRefreshed.
     * If anything throws, for example the service is not a ConsentServiceImpl, the callback runs
     * at once with the cache unchanged.
     */
    private static void refreshTcfCacheWithCompletion(Runnable callback) {
        try {
            ConsentServiceBase cs = UsercentricsFacade.getInstance();
            Function1<TCFData, Unit> callbackAdapter = tcfData -> onTcfDataRefreshed(callback, tcfData);
            ((ConsentServiceImpl)cs).container.dispatcher().dispatch(
                    new SettingsRequest((ConsentServiceImpl)cs, null, 7)
            ).onSuccess(new SettingsCallback(12, (ConsentServiceImpl)cs, callbackAdapter));
        } catch (Exception e) {
            Log.w(TAG, "refreshTcfCacheWithCompletion", e);
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * The cache is updated before the callback, so handlers of the completion event read the new
     * strings.
     */
    private static Unit onTcfDataRefreshed(Runnable callback, TCFData tcfData) {
        updateTcfCacheFromData(tcfData);
        if (callback != null) {
            callback.run();
        }
        return Unit.INSTANCE;
    }

    /**
     * Null data empties both strings, so the getters rely only on the stored preferences.
     */
    private static void updateTcfCacheFromData(TCFData tcfData) {
        if (tcfData == null) {
            sCachedPurposeConsents = "";
            sCachedPurposeLegitimateInterests = "";
            return;
        }
        sCachedPurposeConsents = buildIabPurposeString(tcfData.b, true);
        sCachedPurposeLegitimateInterests = buildIabPurposeString(tcfData.b, false);
    }

    /**
     * Builds a string of '0' and '1' where position c-1 stands for the purpose with value c, as in
     * IAB TCF purpose strings. Example: ids 1, 3, 4 set true and 2 false, with consentOnly, give
     * "10110000000".
     */
    private static String buildIabPurposeString(List<TCFPurpose> purposes, boolean consentOnly) {
        if (purposes == null || purposes.isEmpty()) {
            return "";
        }

        int maxPurposeId = 0;
        for (TCFPurpose purpose : purposes) {
            if (purpose.c > maxPurposeId) {
                maxPurposeId = purpose.c;
            }
        }

        // At least 11 characters, so hasRequiredPurposeBits can always read position 10 of a built
        // string.
        int bitsLength = Math.max(maxPurposeId, 11);
        char[] bits = new char[bitsLength];
        Arrays.fill(bits, '0');

        for (TCFPurpose purpose : purposes) {
            // An id below 1 has no position and is skipped; the length already covers the highest
            // id.
            int index = purpose.c - 1;
            if (index < 0 || index >= bits.length) {
                continue;
            }

            // consentOnly reads purpose.e, otherwise purpose.g; a null Boolean yields '0', and for
            // a repeated id the later entry wins.
            Boolean value = consentOnly ? purpose.e : purpose.g;
            bits[index] = Boolean.TRUE.equals(value) ? '1' : '0';
        }

        return new String(bits);
    }

    /**
     * Matches each consent's template id against four fixed ids and applies its value to the
     * matching SDK setting; unknown ids are ignored. The list must not be null.
     */
    private static void applyConsentWithConsents(List<UsercentricsServiceConsent> consents) {
        for (UsercentricsServiceConsent consent: consents) {
            String templateId = consent.a;
            boolean value = consent.b;

            switch (templateId) {
                case "ocv9HNX_g":
                    q.k(value);
                    h0.l(value);
                    q.u_2 = true;
                    break;
                case "42vRvlulK96R-F": {
                    // One consent value is applied to all four Firebase consent types together.
                    ConsentStatus status = value ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
                    Map<ConsentStorageType, ConsentStatus> params = new EnumMap<>(ConsentStorageType.class);
                    params.put(ConsentStorageType.ANALYTICS_STORAGE, status);
                    params.put(ConsentStorageType.AD_STORAGE, status);
                    params.put(ConsentStorageType.AD_USER_DATA, status);
                    params.put(ConsentStorageType.AD_PERSONALIZATION, status);
                    _mFirebaseAnalytics.b(params);
                    break;
                }
                case "9dchbL797":
                    // Only this template id changes the ads consent flag read by
                    // getAdsConsentStatus.
                    _adsConsentStatus = value;
                    break;
                case "Gx9iMF__f": {
                    // Marks the user as subject to GDPR and sets all three remaining AppsFlyer
                    // flags from the single consent value.
                    AppsFlyerConsent afConsent = new AppsFlyerConsent(true, value, value, value);
                    AppsFlyerLib.getInstance().setConsentData(afConsent);
                    break;
                }
            }
        }
    }

    /**
     * Applies the grant-all values to the same settings that applyConsentWithConsents sets per
     * template, with the AppsFlyer GDPR flag false.
     */
    private static void applyNonGDPRConsent() {
        AppsFlyerConsent afConsent = new AppsFlyerConsent(false, true, true, true);
        AppsFlyerLib.getInstance().setConsentData(afConsent);

        Map<ConsentStorageType, ConsentStatus> params = new EnumMap<>(ConsentStorageType.class);
        params.put(ConsentStorageType.ANALYTICS_STORAGE, ConsentStatus.GRANTED);
        params.put(ConsentStorageType.AD_STORAGE, ConsentStatus.GRANTED);
        params.put(ConsentStorageType.AD_USER_DATA, ConsentStatus.GRANTED);
        params.put(ConsentStorageType.AD_PERSONALIZATION, ConsentStatus.GRANTED);

        _mFirebaseAnalytics.b(params);

        q.k(true);
        h0.l(true);
        q.u_2 = true;
        _adsConsentStatus = true;
    }

    /**
     * Returns true when GDPR does not apply, otherwise true if either the stored IABTCF string or
     * the cached string has the required bits. Any exception, such as a failed activity lookup,
     * gives false.
     */
    private static boolean hasTCFConsent() {
        try {
            if (!isGDPRApplies()) {
                return true;
            }

            // The preference string is checked first; the cache only decides when the stored value
            // lacks the required bits.
            String storedPurposeConsents = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("IABTCF_PurposeConsents", "");
            if (hasRequiredPurposeBits(storedPurposeConsents)) {
                return true;
            }

            return hasRequiredPurposeBits(sCachedPurposeConsents);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A non-empty stored preference always wins over the cached string.
     */
    private static String getConsentPurposeStringForNative() throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        String storedPurposeConsents = PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getString("IABTCF_PurposeConsents", "");
        return !storedPurposeConsents.isEmpty() ? storedPurposeConsents : sCachedPurposeConsents;
    }

    private static String getLegitimateInterestsPurposeStringForNative() throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        String storedPurposeLegitimateInterests = PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getString("IABTCF_PurposeLegitimateInterests", "");
        return !storedPurposeLegitimateInterests.isEmpty() ? storedPurposeLegitimateInterests : sCachedPurposeLegitimateInterests;
    }

    /**
     * Needs at least 11 characters with '1' at positions 0, 2, 3 and 10, which are purposes 1, 3,
     * 4 and 11. Example: "10110000001" passes, "1011000000" fails on length.
     */
    private static boolean hasRequiredPurposeBits(String bits) {
        return bits != null && bits.length() > 10
            && bits.charAt(0) == '1'
            && bits.charAt(2) == '1'
            && bits.charAt(3) == '1'
            && bits.charAt(10) == '1';
    }

    /**
     * Unchecked wrapper so the listener callback can use isInstalledFromStore.
     */
    private static boolean isInstalledFromStoreUnchecked(Activity activity) {
        try
        {
            return isInstalledFromStore(activity);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * True only when the installer package is in the fixed set below; a null installer, as with an
     * app installed without a store, gives false.
     */
    private static boolean isInstalledFromStore(Activity activity) throws PackageManager.NameNotFoundException {
        String installerPackage;
        // From API 30 the installer name comes from getInstallSourceInfo; older versions use
        // getInstallerPackageName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            InstallSourceInfo info = activity.getPackageManager().getInstallSourceInfo(activity.getPackageName());
            installerPackage = info.getInstallingPackageName();
        } else {
            installerPackage = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        }

        if (installerPackage != null) {
            Set<String> packageSet = new HashSet<>();
            packageSet.add("com.android.vending");   // Google Play
            packageSet.add("com.oopo.market");       // Oppo Market
            packageSet.add("com.amazon.venezia");    // Amazon Market
            packageSet.add("com.sec.android.app.samsungapps"); // Samsung Market
            packageSet.add("com.samsung.android.scloud"); // Samsung Cloud
            packageSet.add("com.huawei.appmarket"); // Huawei Market
            packageSet.add("com.xiaomi.mipicks");   // Xiaomi Market
            return packageSet.contains(installerPackage);
        }

        return false;
    }

    /**
     * Splits on '&' then '='. Example: "a=1&b&c=x=y" gives a->"1", b->"", c->"x", since only the
     * first two pieces of each pair are used. No decoding happens here.
     */
    private static Map<String, String> getQueryMap(String query)
    {
        HashMap<String, String> map = new HashMap<>();
        String[] params = query.split("&");
        for (String param : params)
        {
            String[] values = param.split("=");
            if (values.length > 1) {
                map.put(values[0], values[1]);
            } else {
                map.put(values[0], "");
            }
        }
        return map;
    }

    /**
     * Both conditions must hold: the SDK was set up here and the caller listed it. Example:
     * targets ["firebase"] with FACEBOOK returns false even when Facebook is set up.
     */
    private static boolean isSystemAvailable(JSONArray targets, String targetName) {
        if (!_availableSystems.contains(targetName)) {
            return false;
        }

        try {
            for (int i = 0; i < targets.length(); i++) {
                String systemName = targets.getString(i);

                if (targetName.equals(systemName)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * getBoolean throws when a key is missing. Example: with no analytics_disabled the defaults
     * false and true stay; with analytics_disabled present but no firebase_enabled, the first
     * value is kept and the second stays true.
     */
    private static JSONObject initSystems(Bundle params, Activity activity, JSONObject options) {
        // Process options
        boolean analyticsDisabled = false;
        boolean firebaseCollectionEnabled = true;

        try {
            analyticsDisabled = options.getBoolean("analytics_disabled");
            firebaseCollectionEnabled = options.getBoolean("firebase_enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Check option
        if (analyticsDisabled) {
            // Disable APPSFLYER
            _availableSystems.remove(APPSFLYER);

            // Returning here means FIREBASE and FACEBOOK are never added, so calls gated by the
            // available set skip them too.
            return new JSONObject();
        }

        // Install id
        String installId = getInstallId();
        // The install id is sent under the gl_install_id key, the same key used for AppsFlyer
        // additional data below.
        _mFirebaseAnalytics.a.zzk(null, "gl_install_id", installId, false);
        _mFirebaseAnalytics.a.zzq(firebaseCollectionEnabled);
        _availableSystems.add(FIREBASE);

        if (_availableSystems.contains(APPSFLYER)) {
            // _cInstallId is filled by the getInstallId call above, so this is the same value
            // Firebase received.
            _afAdditionalData.put("gl_install_id", _cInstallId);
            AppsFlyerLib.getInstance().setAdditionalData(_afAdditionalData);
        }

        // params is the Bundle passed to init; Facebook is enabled only for a non-empty
        // application id.
        String fbApplicationId = params.getString("com.facebook.sdk.ApplicationId");
        if (fbApplicationId != null && !fbApplicationId.isEmpty()) {
            _availableSystems.add(FACEBOOK);
            Application app = activity.getApplication();
            b.j(null, app);
            _fbLogger = new n(activity);
        }

        return new JSONObject();
    }

    /**
     * All four data fields and the systems array are required; a missing one, or a failed activity
     * lookup in the AppsFlyer branch, stops the event for every system that has not yet been
     * called.
     */
    private static JSONObject logPurchaseEvent(JSONObject args) {
        try {
            JSONObject data = args.getJSONObject("data");
            JSONArray targets = args.getJSONArray("systems");

            String transactionId = data.getString("transaction");
            String productId = data.getString("product");
            String currency = data.getString("currency");
            double price = data.getDouble("price");

            // APPSFLYER
            if (isSystemAvailable(targets, APPSFLYER)) {
                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_content_id", productId);
                eventValue.put(AFInAppEventParameterName.REVENUE, price);
                eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
                eventValue.put(AFInAppEventParameterName.ORDER_ID, transactionId);
                AppsFlyerLib.getInstance().logEvent(getActivity(),
                        AFInAppEventType.PURCHASE, eventValue);
            }

            // FACEBOOK
            if (isSystemAvailable(targets, FACEBOOK)) {
                Currency fbCurrency = Currency.getInstance(currency);
                // BigDecimal.valueOf goes through Double.toString, so a price of 0.99 becomes
                // exactly 0.99 rather than its binary expansion.
                BigDecimal valueToSum = BigDecimal.valueOf(price);

                Bundle fbParams = new Bundle();
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);

                _fbLogger.a(valueToSum, fbCurrency, fbParams);
            }

            // FIREBASE
            if (isSystemAvailable(targets, FIREBASE)) {
                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("currency", currency);
                firebaseParams.putDouble("value", price);
                firebaseParams.putString("item_id", productId);
                firebaseParams.putString("transaction_id", transactionId);
                _mFirebaseAnalytics.a.zzh(FirebaseAnalytics.Event.PURCHASE, firebaseParams);
            }
        } catch (JSONException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
            return new JSONObject();
        }

        return new JSONObject();
    }

    /**
     * Public entry for ad revenue data: all seven fields must be present or nothing is sent.
     * Gating uses only _availableSystems; there is no systems array here.
     */
    public static void logAdsRevenue(JSONObject eventData) {
        try {
            String adNetwork = eventData.getString("ad_network");
            String adUnit = eventData.getString("ad_unit");
            String instanceId = eventData.getString("instance_id");
            String auctionId = eventData.getString("auction_id");
            String instanceName = eventData.getString("instance_name");
            String currency = eventData.getString("currency");
            double revenue = eventData.getDouble("publisher_revenue");

            // FACEBOOK
            if (_availableSystems.contains(FACEBOOK)) {
                // The first Facebook event uses the standard ad impression name and parameter
                // constants.
                Bundle fbParams = new Bundle();
                fbParams.putDouble(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, revenue);
                fbParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
                fbParams.putString(AppEventsConstants.EVENT_PARAM_AD_TYPE, adUnit);
                
                _fbLogger.a.d(fbParams, AppEventsConstants.EVENT_NAME_AD_IMPRESSION);
            }
            if (_availableSystems.contains(FACEBOOK)) {


                // The second Facebook event is a separate "Ad Impression" event carrying the
                // monetization fields.
                Bundle fbParams = new Bundle();
                fbParams.putDouble(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, revenue);
                // Monetization events
                fbParams.putDouble("value", revenue);
                fbParams.putString("currency", currency);
                fbParams.putString("platform", "and");
                fbParams.putString("ad_source", adNetwork);
                fbParams.putString("impressionId", auctionId);

                // auctionId is sent both as impressionId and as eventID.
                fbParams.putString("eventID", auctionId);

                _fbLogger.a.d(fbParams, "Ad Impression");
            }


            // FIREBASE
            if (_availableSystems.contains(FIREBASE)) {


                // The ad platform is fixed to "ironSource"; the other fields come from the event
                // data.
                Bundle firebaseParams = new Bundle();
                firebaseParams.putString(
                        FirebaseAnalytics.Param.AD_PLATFORM, "ironSource"
                );
                firebaseParams.putString(
                        FirebaseAnalytics.Param.AD_SOURCE, adNetwork
                );
                firebaseParams.putString(
                        FirebaseAnalytics.Param.AD_FORMAT, adUnit
                );
                firebaseParams.putString(
                        FirebaseAnalytics.Param.AD_UNIT_NAME, instanceName
                );
                firebaseParams.putString(
                        FirebaseAnalytics.Param.CURRENCY, currency
                );
                firebaseParams.putDouble(
                        FirebaseAnalytics.Param.VALUE, revenue
                );
                _mFirebaseAnalytics.a.zzh(FirebaseAnalytics.Event.AD_IMPRESSION, firebaseParams);
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * event and ltvValueInCents are both required; a missing one ends the call before any system
     * gets the event.
     */
    private static JSONObject logEvent(JSONObject args) {
        try {
            JSONObject data = args.getJSONObject("data");
            JSONArray targets = args.getJSONArray("systems");
            String eventName = data.getString("event");
            long eventValue = data.getLong("ltvValueInCents");
            // Stays null when "parameters" is missing or JSON null, and the null Bundle is then
            // passed on to both SDKs.
            Bundle parameters = null;

            if (!data.isNull("parameters")) {
                JSONObject parametersJson = data.getJSONObject("parameters");
                Map<String, String> fbParams = JsonHelper.toMapOfStrings(parametersJson);
                parameters = new Bundle();
                // FIREBASE
                for (Iterator<String> iter = parametersJson.keys(); iter.hasNext(); ) {
                    // Firebase
                    String key = iter.next();
                    Object value = parametersJson.get(key);
                    // Keeps the type org.json parsed. Example:
                    // {"level":3,"score":2.5,"big":5000000000} gives int 3, double 2.5 and, since
                    // a Long matches no branch, the string "5000000000".
                    if (value instanceof String) {
                        parameters.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        parameters.putInt(key, (Integer) value);
                    } else if (value instanceof Double) {
                        parameters.putDouble(key, (Double) value);
                    } else if (value instanceof Boolean) {
                        parameters.putBoolean(key, (boolean) value);
                    } else if (value instanceof Float) {
                        parameters.putFloat(key, (Float) value);
                    } else {
                        // Nested objects, arrays and longs all fall back to their string form.
                        parameters.putString(key, value.toString());
                    }
                }
            }

            if (isSystemAvailable(targets, FIREBASE)) {
                _mFirebaseAnalytics.a.zzh(eventName, parameters);
            }

            if (isSystemAvailable(targets, FACEBOOK)) {
                _fbLogger.a.d(parameters, eventName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Expects "data" as an array of {name, value} objects; a malformed entry stops the loop, and
     * entries before it are already sent.
     */
    private static JSONObject setUserProperties(JSONObject args) {
        try {
            JSONArray dimensionsArray = args.getJSONArray("data");
            JSONArray targets = args.getJSONArray("systems");

            for (int i = 0; i < dimensionsArray.length(); i++) {
                JSONObject dimension = dimensionsArray.getJSONObject(i);
                String dimKey = dimension.getString("name");
                String dimValue = dimension.getString("value");

                // FIREBASE
                if (isSystemAvailable(targets, FIREBASE)) {
                    _mFirebaseAnalytics.a.zzk(null, dimKey, dimValue, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Not gated by a systems list or the available set; both key and value are required.
     */
    private static JSONObject setCrashlyticsCustomKey(JSONObject args)
    {
        try {
            String key = args.getString("key");
            String value = args.getString("value");
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Crashlytics always gets the id; Firebase, AppsFlyer and Facebook only when listed and
     * available.
     */
    private static JSONObject setUserId(Activity activity, JSONObject args) {
        try {
            String userId = args.getString("value");
            JSONArray targets = args.getJSONArray("systems");

            FirebaseCrashlytics.getInstance().setUserId(userId);
            if (isSystemAvailable(targets, FIREBASE)) {
                _mFirebaseAnalytics.a.zzo(userId);
            }

            // The customer id is set even when empty, but AppsFlyer is only started for a
            // non-empty id; each such call calls start again.
            if (isSystemAvailable(targets, APPSFLYER)) {
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
                if (!userId.isEmpty()) {
                    _isAppsflyerStarted = true;
                    AppsFlyerLib.getInstance().start(activity);
                }
            }

            if (isSystemAvailable(targets, FACEBOOK)) {
                d.b(userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Same key and value go to Firebase as a user property and to AppsFlyer additional data.
     */
    private static JSONObject setCustomData(JSONObject args) {
        try {
            String key = args.getString("key");
            String value = args.getString("value");
            JSONArray targets = args.getJSONArray("systems");

            // FIREBASE
            if (isSystemAvailable(targets, FIREBASE)) {
                _mFirebaseAnalytics.a.zzk(null, key, value, false);
            }

            if (isSystemAvailable(targets, APPSFLYER)) {
                // APPSFLYER
                _afAdditionalData.put(key, value);
                // A repeated key overwrites its earlier value in the map, and the full map is sent
                // again.
                AppsFlyerLib.getInstance().setAdditionalData(_afAdditionalData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Gated only by the available set. The value is sent as a string under af_quantity, e.g. "3"
     * rather than 3.
     */
    private static JSONObject logAppsflyerEvent(JSONObject args) {
        if (_availableSystems.contains(APPSFLYER)) {
            try {
                String eventName = args.getString("event");
                String eventValue = args.getString("value");
                HashMap<String, Object> eventValueMap = new HashMap<>();
                eventValueMap.put("af_quantity", eventValue);
                AppsFlyerLib.getInstance().logEvent(getActivity(), eventName, eventValueMap);
            } catch (JSONException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return new JSONObject();
    }

    private static JSONObject logAppsflyerEventWithParams(JSONObject args) {
        if (_availableSystems.contains(APPSFLYER)) {
            try {
                String eventName = args.getString("event");
                // isNull is true for a missing key as well as an explicit null, so both give an
                // empty parameter map.
                JSONObject eventParams = args.isNull("params") ? new JSONObject(): args.getJSONObject("params");

                Map<String, Object> eventParamsMap = JsonHelper.toMap(eventParams);
                AppsFlyerLib.getInstance().logEvent(getActivity(), eventName, eventParamsMap);
            } catch (JSONException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return new JSONObject();
    }

    /**
     * Reads the GDPR flag from the Usercentrics TCF2 settings. If those settings are null or
     * cannot be read, the result is false, and hasTCFConsent then reports consent.
     */
    public static boolean isGDPRApplies() {
        try {
            TCF2Settings tcfSettings = UsercentricsFacade.getInstance().getCmpData().settings.tcf2;
            if (tcfSettings != null) {
                return tcfSettings.R;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passed straight to AppsFlyer without checking the available set.
     */
    public static void updateServerUninstallToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }

    /**
     * Stays false until a consent path sets it.
     */
    public static boolean getAdsConsentStatus() {
        return _adsConsentStatus;
    }

    public static String getInstallId() {
        // Loaded once per process, and again after a reset. An empty stored value leads to a new
        // random UUID, which is written back so it survives restarts.
        if (_cInstallId == null) {
            _cInstallId = SecureStorage.getStorageValue(INSTALL_ID_STORAGE_KEY);
            if (_cInstallId.isEmpty()) {
                _cInstallId = UUID.randomUUID().toString();
                SecureStorage.setStorageValue(INSTALL_ID_STORAGE_KEY, _cInstallId);
            }
        }

        return _cInstallId;
    }

    /**
     * Because the generic cast is erased, the original checked exception is rethrown without
     * wrapping. The RuntimeException return type only lets callers write "throw sneakyThrow(e)";
     * it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
